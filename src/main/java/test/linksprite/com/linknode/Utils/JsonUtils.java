/*
 * Parses a JSON array of devices into a List of Device with Gson; the anonymous TypeToken keeps
 * the element type, so each item becomes a Device object.
 */
package test.linksprite.com.linknode.Utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import test.linksprite.com.linknode.bean.device.Device;

/**
 * Turns the cloud's JSON into beans.
 */
public class JsonUtils {

    public static List<Device> getDeviceList(String json) {
        return new Gson().fromJson(json, new TypeToken<List<Device>>() {
        }.getType());
    }
}
