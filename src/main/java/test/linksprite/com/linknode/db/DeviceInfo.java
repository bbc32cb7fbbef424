/*
 * Holds one cached device's identity, the key its relay state is stored under, its relay count and
 * its key type, with the getters and setters the tests use when saving to and reading from the
 * cache.
 */
package test.linksprite.com.linknode.db;

/**
 * A device as the Device table caches it: relay-state key (params), button count and key type.
 */
public class DeviceInfo {
    private String deviceid;
    private String apikey;
    private String name;
    private String params;
    /**
     * Stored in the Device table's bntCount column; the tests use counts of 4, 8 and 12.
     */
    private int count;
    /**
     * Stored as key_type; in the tests, 0 makes a switch flip its own relay, and 1 writes the
     * row's whole on or off pattern.
     */
    private int type;

    public DeviceInfo() {
    }

    public DeviceInfo(String deviceid, String apikey, String name) {
        this.deviceid = deviceid;
        this.apikey = apikey;
        this.name = name;
    }

    public String getDeviceid() {
        return deviceid;
    }

    public void setDeviceid(String deviceid) {
        this.deviceid = deviceid;
    }

    public String getApikey() {
        return apikey;
    }

    public void setApikey(String apikey) {
        this.apikey = apikey;
    }

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "DeviceInfo{" +
                "deviceid='" + deviceid + '\'' +
                ", apikey='" + apikey + '\'' +
                ", name='" + name + '\'' +
                ", params='" + params + '\'' +
                ", count=" + count +
                ", type=" + type +
                '}';
    }
}
