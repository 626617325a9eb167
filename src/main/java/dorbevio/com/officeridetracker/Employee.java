package dorbevio.com.officeridetracker;

/**
 * Employee record at groups/<driverId>/<groupId>/employees/<userId>. The empty constructor and
 * public fields let Firebase map the snapshot onto this class.
 */
public class Employee {
    public String name;
    public String class_section;
    public String address;
    public boolean pickup;
    public boolean drop;
    public String phone1;
    public String phone2;
    public boolean blocked;
    /**
     * groupID and parent_uid are set by callers from the snapshot's path, not stored.
     */
    public String groupID;
    public String parent_uid;

    public Employee(){}

    public Employee(String name, String class_section, String address, boolean pickup, boolean drop,
                    String phone1, String phone2, boolean blocked) {
        this.name = name;
        this.class_section = class_section;
        this.address = address;
        this.pickup = pickup;
        this.drop = drop;
        this.phone1 = phone1;
        this.phone2 = phone2;
        this.blocked = blocked;
    }

    public boolean getPickup() {
        return pickup;
    }

    public boolean getDrop() {
        return drop;
    }
}
