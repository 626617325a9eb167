package dorbevio.com.officeridetracker;

/**
 * Vehicle record at vehicles/<userId>/<regno>. The empty constructor and public fields let
 * Firebase map the snapshot onto this class.
 */
public class Vehicle {
    public String name;
    public String regno;
    public int seats_available;
    public String driver_name;
    public String driver_mobile;

    public Vehicle(){}

    public Vehicle(String name, String regno, int seats_available, String driver_name, String driver_mobile) {
        this.name = name;
        this.regno = regno;
        this.seats_available = seats_available;
        this.driver_name = driver_name;
        this.driver_mobile = driver_mobile;
    }
}
