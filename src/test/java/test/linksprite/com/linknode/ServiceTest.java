/*
 * Exercises DeviceService and DeviceApiService against the cloud object inherited from CloudTest.
 * Each request gets a Reply callback, and the test blocks in waitFor until that callback has
 * stored a response or an error. It then checks the reply and the cloud's devices and params maps.
 * Tests that need an existing device seed it with cloud.add before calling the services.
 */
package test.linksprite.com.linknode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.android.volley.VolleyError;

import java.util.function.Consumer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import test.linksprite.com.linknode.Utils.HttpUtils;
import test.linksprite.com.linknode.bean.device.Device;
import test.linksprite.com.linknode.bean.device.LinkNode;
import test.linksprite.com.linknode.service.device.DeviceApiService;
import test.linksprite.com.linknode.service.device.DeviceService;

/**
 * The services' public calls against the stand-in cloud, read through their callbacks.
 */
public class ServiceTest extends CloudTest {

    /**
     * Both services are built from Robolectric's application, and JUnit creates a new test
     * instance for each test method.
     */
    private final DeviceService deviceService = new DeviceService(RuntimeEnvironment.getApplication());
    private final DeviceApiService deviceApiService = new DeviceApiService(RuntimeEnvironment.getApplication());

    /**
     * Records only the latest response or error. noNet leaves both fields null, so a request that
     * ends there never meets the condition call waits on.
     */
    static class Reply implements HttpUtils.HttpCallBack<Object> {
        Object response;
        VolleyError error;

        public void onResponse(Object response) {
            this.response = response;
        }

        public void onErrorResponse(VolleyError error) {
            this.error = error;
        }

        public void noNet() {
        }
    }

    /**
     * Hands a fresh Reply to the request and waits until either field is set; whichever field was
     * not set stays null.
     */
    private Reply call(Consumer<Reply> request) throws InterruptedException {
        Reply reply = new Reply();
        request.accept(reply);
        waitFor(() -> reply.response != null || reply.error != null);
        return reply;
    }

    /**
     * Takes the response either as a JSONObject or as anything whose toString is JSON object text,
     * such as a String. If the request ended in an error, response is null and toString throws
     * NullPointerException, which fails the test.
     */
    private JSONObject answer(Consumer<Reply> request) throws Exception {
        Object response = call(request).response;
        return response instanceof JSONObject ? (JSONObject) response : new JSONObject(response.toString());
    }

    /**
     * The apikey is built as "k-" plus the id, so device("d9", ...) gives "k-d9", the same key
     * later tests seed with cloud.add; group is always Relay.
     */
    private static Device device(String deviceid, String name) {
        Device device = new Device();
        device.deviceid = deviceid;
        device.apikey = "k-" + deviceid;
        device.name = name;
        device.group = "Relay";
        return device;
    }

    @Test
    public void addAndQueryDevices() throws Exception {
        // The first check reads the service's reply, and the second checks that the apikey reached
        // the cloud's stored device.
        assertEquals("d9", answer(r -> deviceService.add(device("d9", "Porch"), r)).getString("deviceid"));
        assertEquals("k-d9", cloud.devices.get("d9").get("apikey").getAsString());

        // Adding by name alone leaves the deviceid to the cloud, so the test reads it back from
        // the reply instead of predicting it.
        JSONObject created = answer(r -> deviceService.add("Shed", r));
        assertEquals("Relay", created.getString("group"));
        assertEquals("00", created.getString("type"));
        assertTrue(cloud.devices.containsKey(created.getString("deviceid")));

        assertEquals("Porch", answer(r -> deviceService.query("d9", r)).getString("name"));
        // The Device has a null name, yet the stored name Porch comes back, so this lookup goes by
        // deviceid.
        assertEquals("Porch", answer(r -> deviceService.query(device("d9", null), r)).getString("name"));
        // An unknown id arrives as a VolleyError carrying the HTTP 404 status, not as a response.
        assertEquals(404, call(r -> deviceService.query("nothing", r)).error.networkResponse.statusCode);
    }

    @Test
    public void updateAndDeleteDevices() throws Exception {
        // Seeds d9 with apikey k-d9 so it matches the Device that device("d9", ...) builds.
        cloud.add("Porch", "Relay", "d9", "k-d9");
        Device renamed = device("d9", "Front door");
        renamed.group = "Doors";

        JSONObject updated = answer(r -> deviceService.update(renamed, r));
        assertEquals("Front door", updated.getString("name"));
        assertEquals("Doors", cloud.devices.get("d9").get("group").getAsString());

        assertEquals("d9", answer(r -> deviceService.del(renamed, r)).getString("deviceid"));
        assertFalse(cloud.devices.containsKey("d9"));
        // A second delete of the same id must fail with 404.
        assertEquals(404, call(r -> deviceService.del("d9", r)).error.networkResponse.statusCode);
    }

    @Test
    public void registerAndQueryNamedParams() throws Exception {
        cloud.add("Porch", "Relay", "d9", "k-d9");
        // Two params are stored so the named query below can show that only the requested one
        // comes back.
        cloud.params.get("d9").addProperty("relay", "0101");
        cloud.params.get("d9").addProperty("mode", "auto");
        LinkNode linkNode = new LinkNode("d9", "k-d9");

        // Register with the matching apikey answers error 0. The device list is then expected to
        // show its first entry, d9 here, as online.
        assertEquals(0, answer(r -> deviceApiService.register(linkNode, r)).getInt("error"));
        JSONArray list = new JSONArray(call(r -> deviceService.query(r)).response.toString());
        assertTrue(list.getJSONObject(0).getBoolean("online"));

        JSONObject params = answer(r -> deviceApiService.query(linkNode, new JSONArray().put("relay"), r)).getJSONObject("params");
        assertEquals("0101", params.getString("relay"));
        assertEquals(1, params.length());
        // A wrong apikey is refused with a nonzero error code in the response body rather than an
        // HTTP error.
        assertNotEquals(0, answer(r -> deviceApiService.register(new LinkNode("d9", "wrong"), r)).getInt("error"));
    }
}
