/*
 * Row model for one relay pin of a device: its name and the values stored for its on and off
 * states, as DataHelper reads and writes them in the Relay table. Compare judges equality on pin
 * and on value only, ignoring deviceid, name and off.
 */
package test.linksprite.com.linknode.db;

public class GroupInfo {
    private String deviceid;
    private int pin;
    private String name;
    private String off;
    private String on;

    public GroupInfo() {
    }

    /**
     * Leaves name null, so saving such an object through DataHelper stores a null name.
     */
    public GroupInfo(String deviceid, int pin, String off, String on) {
        this.deviceid = deviceid;
        this.pin = pin;
        this.off = off;
        this.on = on;
    }

    public GroupInfo(String deviceid, int pin, String name, String off, String on) {
        this.deviceid = deviceid;
        this.pin = pin;
        this.name = name;
        this.off = off;
        this.on = on;
    }

    public String getDeviceid() {
        return deviceid;
    }

    public void setDeviceid(String deviceid) {
        this.deviceid = deviceid;
    }

    public int getPin() {
        return pin;
    }

    public void setPin(int pin) {
        this.pin = pin;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOff() {
        return off;
    }

    public void setOff(String off) {
        this.off = off;
    }

    public String getOn() {
        return on;
    }

    public void setOn(String on) {
        this.on = on;
    }

    public boolean Compare(GroupInfo p) {
        // Example: two objects with pin 2 and on "1" match even if their names differ. A null on
        // matches only another null on, and a null p throws NullPointerException.
        return (this == p) || (this.pin == p.getPin() && (this.on == null ? p.getOn() == null : this.on.equals(p.getOn())));
    }

    @Override
    public String toString() {
        return "GroupInfo{" +
                "deviceid='" + deviceid + '\'' +
                ", pin=" + pin +
                ", name='" + name + '\'' +
                ", off='" + off + '\'' +
                ", on='" + on + '\'' +
                '}';
    }
}
