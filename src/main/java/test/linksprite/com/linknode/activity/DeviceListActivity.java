/*
 * Shows the devices returned by DeviceService in a RecyclerView and keeps the local DataHelper
 * cache in step with that list. onCreate builds the views, listeners and data in that order, and
 * initData starts the first query with this activity as the callback. A reply that is a JSON array
 * is appended to mlist, while a single-object reply removes the device with that deviceid; both
 * then post DEVICE_LIST_REFRESH_COMPLETE to mHandler. Handling that message refreshes the adapter
 * and starts a background thread that deletes cached devices no longer in mlist. The title-right
 * button clears the list and queries again.
 */
package test.linksprite.com.linknode.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.VolleyError;
import com.google.gson.Gson;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import test.linksprite.com.linknode.R;
import test.linksprite.com.linknode.Utils.HttpUtils;
import test.linksprite.com.linknode.Utils.JsonUtils;
import test.linksprite.com.linknode.adapter.DeviceListAdapter;
import test.linksprite.com.linknode.bean.device.Device;
import test.linksprite.com.linknode.db.DataHelper;
import test.linksprite.com.linknode.db.DeviceInfo;
import test.linksprite.com.linknode.service.device.DeviceService;
import test.linksprite.com.linknode.service.device.impl.DeviceServiceImpl;

/**
 * 设备列表
 *
 */
public class DeviceListActivity extends BaseActivity implements ActivityInter, HttpUtils.HttpCallBack<String> {


    /**
     * 标题栏
     */
    private View toolbar;

    //返回
    private Button btn_title_left;
    //标题
    private TextView tv_top_title;
    //刷新列表
    private ImageButton btn_title_right;

    //RecycleView
    private RecyclerView recyclerView = null;

    //数据
    private List<Device> mlist = new CopyOnWriteArrayList<Device>();

    private DeviceListAdapter mAdapter;

    /**
     * Set in initData; onClick and getDeviceService read it, so both depend on initData having run
     * first.
     */
    private DeviceServiceImpl deviceService;

    /**
     * Created in initData after the first query is sent; delDevice reads it on its worker thread.
     */
    private DataHelper dataHelper;

    //更新列表
    public final static int DEVICE_LIST_REFRESH_COMPLETE = 0;

    //初始化操作
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this call has to stay ahead
        // of it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.device_list);
        // initView has to run before initListener and initData, which use the views it looks up.
        initView();
        initListener();
        initData();

    }

    /**
     * 初始化组建
     */
    @Override
    public void initView() {
        // The progress dialog opened here stays up until a response, error or no-net callback
        // dismisses it.
        showAlertDialog();
        toolbar = findViewById(R.id.toolbar);
        btn_title_left = toolbar.findViewById(R.id.btn_title_left);
        // The back button stays hidden on this screen, though initListener still registers a
        // listener on it.
        btn_title_left.setVisibility(View.INVISIBLE);
        tv_top_title = toolbar.findViewById(R.id.tv_top_title);
        btn_title_right = toolbar.findViewById(R.id.btn_title_right);
        recyclerView = findViewById(R.id.list);
    }

    /**
     * 注册监听器
     */
    @Override
    public void initListener() {
        btn_title_left.setOnClickListener(this);
        btn_title_right.setOnClickListener(this);
    }

    /**
     * 初始化数据
     */
    @Override
    public void initData() {
        tv_top_title.setText("Relay");

        deviceService = new DeviceService(this);
        //初始化列表adapter
        mAdapter = new DeviceListAdapter(this, mlist);
        recyclerView.setAdapter(mAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        //初始化数据
        deviceService.query(this);

        //获取dataHelper
        dataHelper=new DataHelper(this);

    }

    //获取数据返回
    @Override
    public void onResponse(String response) {

        dismissAlertDialog();
        // 根据数据返回类型更新
        if (response.startsWith("[") && response.endsWith("]")) { //查询
            Log.i("devlog", "datas:" + response);
            // addAll appends, so the list must be cleared before a repeat query, as onClick does,
            // or every device would appear twice.
            mlist.addAll(JsonUtils.getDeviceList(response));
            Log.i("devlog", "list:" + mlist.toString());
            mHandler.sendEmptyMessage(DEVICE_LIST_REFRESH_COMPLETE);
        } else { //删除
            // Any reply not wrapped in square brackets is parsed as one Device whose deviceid
            // names the entry that was removed.
            Device deviceResponse = new Gson().fromJson(response, Device.class);

            // A reply with no deviceid leaves both the list and the cache untouched.
            if (deviceResponse == null || deviceResponse.deviceid == null) return;
            String deviceid = deviceResponse.deviceid;
            for (Device device : mlist) {
                if (deviceid.equals(device.deviceid)) {
                    // Removing inside the for-each works because CopyOnWriteArrayList iterates
                    // over a snapshot; only the first match is removed before returning.
                    mlist.remove(device);
                    mHandler.sendEmptyMessage(DEVICE_LIST_REFRESH_COMPLETE);
                    return;
                }
            }

        }


    }

    //请求错误
    @Override
    public void onErrorResponse(VolleyError error) {
        dismissAlertDialog();
        // Shows the network_fail string in an error dialog; the list keeps whatever it already
        // held.
        SweetAlertDialog dialog=new SweetAlertDialog(this,SweetAlertDialog.ERROR_TYPE);
        dialog.setTitleText(getResources().getString(R.string.network_fail));
        dialog.show();

    }

    //无网络
    @Override
    public void noNet() {
        dismissAlertDialog();
        SweetAlertDialog errorDialog=new SweetAlertDialog(this,SweetAlertDialog.WARNING_TYPE);
        errorDialog.setTitleText("No available network");
        errorDialog.show();
    }

    //刷新列表
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_title_right:
                // Clearing first keeps the fresh query result from being appended to the old
                // entries.
                mlist.clear();
                mAdapter.notifyDataSetChanged();
                showAlertDialog();
                deviceService.query(this);
                break;

            default:
                // Other ids, including the hidden back button, fall through to
                // BaseActivity.onClick.
                super.onClick(v);
                break;
        }
    }

    /**
     * handler 更新列表
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DEVICE_LIST_REFRESH_COMPLETE:
                    // The no-argument Handler is bound to the Looper of the thread that built the
                    // activity, so this refresh runs on the main thread.
                    mAdapter.notifyDataSetChanged();

                    //异步删除不在列表中的缓存设备
                    new Thread(delDevice).start();
                    break;

            }
            super.handleMessage(msg);
        }
    };

    /**
     * 删除本地缓存中已不在设备列表里的设备
     */
    private Runnable delDevice = new Runnable() {
        @Override
        public void run() {
            // Starts from every cached device and drops those still in mlist; what remains is
            // deleted. Example: cache {A,B,C}, list {A,C}, so only B is deleted. mlist is read
            // here off the main thread, over a copy-on-write snapshot.
            Map<String, DeviceInfo> map = dataHelper.GetAllDevice();
            for (Device device : mlist) {

                String key = device.deviceid;
                // Listed devices that are not in the cache are ignored; only cache entries
                // matching mlist are removed from the map.
                if (map.containsKey(key)) {
                    map.remove(key);
                }
            }
            if (map.size() > 0) {
                for (String key : map.keySet()) {
                    dataHelper.DelDeviceInfo(map.get(key));
                    System.out.println("Key = " + key);
                }
            }
        }
    };


    /**
     * Gives other components the service created in initData; it is null until initData has run.
     */
    public DeviceServiceImpl getDeviceService() {
        return deviceService;
    }
}
