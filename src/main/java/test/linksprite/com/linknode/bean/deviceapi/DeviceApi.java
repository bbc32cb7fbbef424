package test.linksprite.com.linknode.bean.deviceapi;

/**
 * A device as the device API names it: its deviceid and the apikey that goes with it.
 */
public class DeviceApi {

    public String deviceid;
    public String apikey;

    public DeviceApi() {
    }

    public DeviceApi(String deviceid, String apikey) {
        this.deviceid = deviceid;
        this.apikey = apikey;
    }
}
