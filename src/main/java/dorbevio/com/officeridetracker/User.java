package dorbevio.com.officeridetracker;

import java.util.HashMap;

/**
 * User record at users/<userId>. The empty constructor and public fields let Firebase map the
 * snapshot onto this class.
 */
public class User {
    public String name;
    public String role;
    public String mobile;
    public String phone2;
    public Boolean premium;
    /**
     * Group id to the driver's user id, as AddEmployeeActivity writes it under users/<id>/groups.
     */
    public HashMap<String, String> groups = new HashMap<>();

    public User(){}

    public User(String name, String role, String mobile, Boolean premium) {
        this.name = name;
        this.role = role;
        this.mobile = mobile;
        this.premium = premium;
    }

    public User(String name, String role, String mobile, String phone2, Boolean premium, HashMap<String, String> groups) {
        this(name, role, mobile, premium);
        this.phone2 = phone2;
        this.groups = groups;
    }

    public String getName() {
        return name;
    }

    public String getRole() {
        return role;
    }

    public String getMobile() {
        return mobile;
    }

    public String getPhone2() {
        return phone2;
    }

    public Boolean getPremium() {
        return premium;
    }

    public HashMap<String, String> getGroups() {
        return groups;
    }
}
