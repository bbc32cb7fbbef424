/*
 * Builds JSON command bodies for a device's HTTP API and posts each one through a HttpUtils made
 * once from the constructor's context. Every method sets an action (query, register or update)
 * plus the device id and API key, adds any params, and passes the body, the stored context and the
 * caller's callback to httpPost on one endpoint, so results come back only through that callback.
 */
package test.linksprite.com.linknode.service.device;

import android.content.Context;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import test.linksprite.com.linknode.Utils.HttpUtils;
import test.linksprite.com.linknode.activity.LinkNodeActivity;
import test.linksprite.com.linknode.bean.device.LinkNode;
import test.linksprite.com.linknode.bean.deviceapi.DeviceApi;
import test.linksprite.com.linknode.service.device.impl.DeviceApiServiceImpl;

public class DeviceApiService implements DeviceApiServiceImpl{

    /**
     * Created once in init and reused by every request this service sends.
     */
    private HttpUtils httpUtils;
    private Context context;

    public DeviceApiService(Context context){
        this.context = context;
        init(context);
    }

    private void init(Context context){
        httpUtils = HttpUtils.newInstance(context);
    }

    @Override
    public void query(DeviceApi request, JSONArray params, HttpUtils.HttpCallBack mCallBack) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action","query");
            jsonObject.put("deviceid",request.deviceid);
            jsonObject.put("apikey",request.apikey);
            jsonObject.put("params",params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        httpUtils.httpPost(context,jsonObject,"https://www.devicecloud.example/api/http",mCallBack);
    }

    @Override
    public void register(DeviceApi request, HttpUtils.HttpCallBack mCallBack) {
        JSONObject jsonObject = new JSONObject();
        try{
            jsonObject.put("action","register");
            jsonObject.put("deviceid",request.deviceid);
            jsonObject.put("apikey",request.apikey);
        }catch (JSONException e) {
                e.printStackTrace();
        }
        httpUtils.httpPost(context,jsonObject,"https://www.devicecloud.example/api/http",mCallBack);
    }

    @Override
    public void update(DeviceApi request, HttpUtils.HttpCallBack mCallBack) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action","update");
            jsonObject.put("deviceid",request.deviceid);
            jsonObject.put("apikey",request.apikey);
            JSONObject params = new JSONObject();
            // The DeviceApi must really be a LinkNode, or this cast throws ClassCastException,
            // which the JSONException handler does not catch.
            LinkNode linkNode = (LinkNode) request;
            String relay = linkNode.params.relays;
            // Each part of params is optional: with no relays and no names the body carries an
            // empty params object.
            if(relay!=null){
                params.put(LinkNodeActivity.PARAMS,relay);
            }
            List<String> strs = linkNode.params.names;
            if(strs!=null&& strs.size()>0){
                // Names are copied in list order, so names a and b become the array ["a","b"].
                JSONArray names = new JSONArray();
                for (String str : strs) {
                    names.put(str);
                }
                params.put("names",names);
            }
            jsonObject.put("params",params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        httpUtils.httpPost(context, jsonObject, "https://www.devicecloud.example/api/http", mCallBack);
    }

    @Override
    public void update(String deviceid,String apikey,JSONObject params, HttpUtils.HttpCallBack mCallBack) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action","update");
            jsonObject.put("deviceid",deviceid);
            jsonObject.put("apikey",apikey);
            jsonObject.put("params",params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        httpUtils.httpPost(context,jsonObject,"https://www.devicecloud.example/api/http",mCallBack);
    }
}
