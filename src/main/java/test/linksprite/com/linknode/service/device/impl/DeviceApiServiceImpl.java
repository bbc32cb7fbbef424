package test.linksprite.com.linknode.service.device.impl;

import org.json.JSONArray;
import org.json.JSONObject;

import test.linksprite.com.linknode.Utils.HttpUtils;
import test.linksprite.com.linknode.bean.deviceapi.DeviceApi;

/**
 * Contract for calls that identify a device by deviceid and apikey. Nothing is returned; every
 * result reaches the caller only through the HttpCallBack.
 */
public interface DeviceApiServiceImpl {

    /**
     * 查询设备数据<br/>
     * @param deviceApi
     * @param mCallBack
     */
    void query(DeviceApi deviceApi, JSONArray params, HttpUtils.HttpCallBack mCallBack);

    /**
     * device register<br/>
     * @param deviceApi
     * @param mCallBack
     */
    void register(DeviceApi deviceApi, HttpUtils.HttpCallBack mCallBack);

    /**
     * 更新设备信息<br/>
     * @param deviceApi
     * @param mCallBack
     */
    void update(DeviceApi deviceApi, HttpUtils.HttpCallBack mCallBack);

    /**
     * 更新设备信息<br/>
     * @param mCallBack
     */
    void update(String deviceid,String apikey, JSONObject params, HttpUtils.HttpCallBack mCallBack);
}
