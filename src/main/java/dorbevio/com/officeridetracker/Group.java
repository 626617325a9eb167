/*
 * Holds the data for one driver group. It is filled either by Firebase's mapping, through the
 * no-argument constructor and public fields, or by the five-argument constructor from a raw map.
 * id and driver_uid are not part of the stored group fields; callers set them afterwards from the
 * snapshot key and the owning driver.
 */
package dorbevio.com.officeridetracker;

public class Group
{
    public String id;
    public String name;
    public String desc;
    public String route;
    public String vregno;
    public boolean savailability;
    public String driver_uid;
    /**
     * Stays false until setSubscribed is called; neither constructor sets it.
     */
    public boolean isSubscribed=false;

    public Group(){}

    public Group(String name, String desc, String route, String vregno, boolean savailability)
    {
        this.name=name;
        this.desc=desc;
        this.route=route;
        this.vregno=vregno;
        this.savailability=savailability;
    }

    public void setSubscribed(boolean isSubscribed)
    {
        this.isSubscribed=isSubscribed;
    }

    public void setDriver_uid(String driver_uid)
    {
        this.driver_uid=driver_uid;
    }

    public String getDriver_uid()
    {
        return this.driver_uid;
    }

    public void setId(String id)
    {
        this.id=id;
    }

    public String getId()
    {
        return id;
    }

    public void setName(String name)
    {
        this.name=name;
    }

    public String getName()
    {
        return name;
    }

    public void setDesc(String desc)
    {
        this.desc=desc;
    }

    public String getDesc()
    {
        return desc;
    }

    public void setRoute(String route)
    {
        this.route=route;
    }

    public String getRoute()
    {
        return route;
    }

    public void setVregno(String vregno) {this.vregno=vregno;}

    public String getVregno()
    {
        return vregno;
    }

    public void setSavailability(boolean savailability)
    {
        this.savailability=savailability;
    }

    /**
     * Returns the name and desc separated by four spaces; a null field is printed as "null".
     */
    @Override
    public String toString()
    {
        return name+"    "+desc;
    }
}
