package test.linksprite.com.linknode.service.device.impl;

import test.linksprite.com.linknode.Utils.HttpUtils;
import test.linksprite.com.linknode.bean.device.Device;

/**
 * Contract for device operations on the user's account: add, delete, update and query. Results
 * arrive only through the HttpCallBack passed to each call.
 */
public interface DeviceServiceImpl {

    /**
     *添加设备<br/>
     * @param device
     * @param mCallBack
     */
    void add(Device device, HttpUtils.HttpCallBack mCallBack);

    /**
     *添加设备<br/>
     * @param mCallBack
     */
    void add(String name,HttpUtils.HttpCallBack mCallBack);

    /**
     *删除设备<br/>
     * @param device
     * @param mCallBack
     */
    void del(Device device,HttpUtils.HttpCallBack mCallBack);

    /**
     *删除设备<br/>
     * @param deviceid
     * @param mCallBack
     */
    void del(String deviceid,HttpUtils.HttpCallBack mCallBack);

    /**
     *设备个性化信息设置<br/>
     * @param device
     * @param mCallBack
     */
    void update(Device device,HttpUtils.HttpCallBack mCallBack);

    /**
     *查询设备个性化信息<br/>
     * @param device
     * @param mCallBack
     */
    void query(Device device,HttpUtils.HttpCallBack mCallBack);

    /**
     *查询用户下设备<br/>
     * @param deviceid
     * @param mCallBack
     */
    void query(String deviceid,HttpUtils.HttpCallBack mCallBack);


    /**
     *查询用户下设备<br/>
     * @param mCallBack
     */
    void query(HttpUtils.HttpCallBack mCallBack);
}
