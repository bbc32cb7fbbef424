/*
 * Wraps the user-device calls of the same cloud service: add, rename or regroup, delete and look
 * up devices, each turned into one HTTP call on a HttpUtils created in init. Bodies are JSON
 * objects built from a Device or plain arguments, while delete and single lookups carry the device
 * id in the URL path. Overloads taking a Device read only its deviceid and delegate to the String
 * versions.
 */
package test.linksprite.com.linknode.service.device;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import test.linksprite.com.linknode.Utils.HttpUtils;
import test.linksprite.com.linknode.bean.device.Device;
import test.linksprite.com.linknode.service.device.impl.DeviceServiceImpl;

public class DeviceService implements DeviceServiceImpl{

    private HttpUtils httpUtils;
    private Context context;

    public DeviceService(Context context){
        this.context = context;
        init(context);
    }

    private void init(Context context){
        httpUtils = HttpUtils.newInstance(context);
    }

    @Override
    public void add(Device request, HttpUtils.HttpCallBack mCallBack) {
        JSONObject jsonObject = new JSONObject();
        try {
            // This body goes to the device/add path and carries the id and key of an existing
            // device, unlike the String overload.
            jsonObject.put("name",request.name);//deviceName
            jsonObject.put("group",request.group);//groupName
            jsonObject.put("deviceid",request.deviceid);//deviceId
            jsonObject.put("apikey",request.apikey);//apikey
        } catch (JSONException e) {
            e.printStackTrace();
        }
        httpUtils.httpPost(context,jsonObject,"https://www.devicecloud.example/api/user/device/add",mCallBack);
    }

    @Override
    public void add(String name, HttpUtils.HttpCallBack mCallBack) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("name",name);//deviceName
            jsonObject.put("group","Relay");//group
            jsonObject.put("type","00");//type
        } catch (JSONException e) {
            e.printStackTrace();
        }
        httpUtils.httpPost(context,jsonObject,"https://www.devicecloud.example/api/user/device",mCallBack);
    }

    @Override
    public void del(Device request, HttpUtils.HttpCallBack mCallBack) {
        del(request.deviceid, mCallBack);
    }

    @Override
    public void del(String deviceid, HttpUtils.HttpCallBack mCallBack) {
        // The id is appended to the path by string concatenation, so id abc targets .../device/abc
        // and a null id targets .../device/null.
        httpUtils.httpDelete(context, "https://www.devicecloud.example/api/user/device/"+ deviceid,mCallBack);
    }

    @Override
    public void update(Device request, HttpUtils.HttpCallBack mCallBack) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("name",request.name);//deviceName
            jsonObject.put("group",request.group);//groupName
        } catch (JSONException e) {
            e.printStackTrace();
        }
        httpUtils.httpPost(context,jsonObject,"https://www.devicecloud.example/api/user/device/"+ request.deviceid,mCallBack);
    }

    @Override
    public void query(Device request, HttpUtils.HttpCallBack mCallBack) {
        query(request.deviceid, mCallBack);
    }

    @Override
    public void query(String deviceid, HttpUtils.HttpCallBack mCallBack) {
        httpUtils.httpGet(context, "https://www.devicecloud.example/api/user/device/"+ deviceid,mCallBack);
    }

    @Override
    public void query(HttpUtils.HttpCallBack mCallBack) {
        httpUtils.httpGetStr(context, "https://www.devicecloud.example/api/user/device", mCallBack);
    }
}
