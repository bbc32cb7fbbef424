/*
 * Shows the relay channels of one device, given by the deviceid, apikey and name intent extras, as
 * a list of switches, and pushes changes to the server through DeviceApiService. initData loads
 * cached settings from DataHelper and then queries the server; CallBack passes a successful reply
 * to serverIsExists, which parses names and relay states, saves and re-uploads them, and posts a
 * refresh to mHandler. When the server has no names, the handler opens the key setup dialog
 * instead. The static PARAMS, KEY_TYPE and linkNodeCount fields hold the parameter key, key type
 * and channel count that parsing, the adapter rows and every upload share.
 */
package test.linksprite.com.linknode.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import test.linksprite.com.linknode.Constant;
import test.linksprite.com.linknode.R;
import test.linksprite.com.linknode.Utils.HttpUtils;
import test.linksprite.com.linknode.Utils.Utils;
import test.linksprite.com.linknode.bean.device.LinkNode;
import test.linksprite.com.linknode.db.DataHelper;
import test.linksprite.com.linknode.db.DeviceInfo;
import test.linksprite.com.linknode.db.GroupInfo;
import test.linksprite.com.linknode.service.device.DeviceApiService;
import test.linksprite.com.linknode.service.device.DeviceService;
import test.linksprite.com.linknode.service.device.impl.DeviceServiceImpl;
import test.linksprite.com.linknode.view.EditDialog;
import test.linksprite.com.linknode.view.LinkNodeEditDialog;
import test.linksprite.com.linknode.view.LinkNodeKeyEditDialog;
import test.linksprite.com.linknode.view.SwitchButton;

/**
 * 设备状态页面  Link Node  Relay
 *
 */
public class LinkNodeActivity extends BaseActivity implements ActivityInter {


    /**
     * 标题
     */
    private View toolbar;
    //返回
    private Button btn_title_left;
    //标题
    private TextView tv_top_title;

    //更新设备参数
    private ImageButton btn_title_right;

    //listview
    private ListView listView = null;

    /**
     * Created on the main thread with the activity, so both cases touch views safely:
     * INIT_DEVICE_CONFIG opens the setup dialog, and DATA_COMPLETE_REFERSH rebuilds the adapter
     * rows from linkNode.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case INIT_DEVICE_CONFIG:
                    updateDeviceConfig();
                    break;
                case DATA_COMPLETE_REFERSH:
                    Log.e("devlog", "DATA_COMPLETE_REFERSH----" + linkNode.toString());
                    // setDatas rebuilds every row from linkNode and the current count, so the
                    // names list must hold at least linkNodeCount entries.
                    mAdapter.setDatas(linkNode);
                    mAdapter.notifyDataSetChanged();
                    break;

            }
        }
    };

    //参数KEY
    public static String PARAMS = Constant.parmas;
    /**
     * Holds the device ids plus the parsed names and relay string; its params part is filled by
     * serverIsExists.
     */
    private LinkNode linkNode;
    //保存落地
    private DeviceInfo deviceInfo;

    //本地数据库
    private DataHelper dataHelper;


    //listView Adapter
    private MyAdapter mAdapter;

    //保存继电器名字
    private Map<Integer, GroupInfo> relays;
    /**
     * One instance handles the replies to the initial query and to every later update.
     */
    private CallBack callback = new CallBack();


    /**
     * Static, so the count set for one device carries into the next LinkNodeActivity until the
     * cache or a server reply replaces it.
     */
    private static int linkNodeCount = 4;

    //默认设备类型
    private static String KEY_TYPE = "0";
    private String name;
    private String apikey;
    private String deviceid;
    private DeviceApiService deviceApiService;
    //Button Count
    private String[] BUTTON_COUNT;
    //http请求
    private DeviceServiceImpl deviceService;

    /**
     * Passed with the count to linkNode.replaceLength whenever the names are resized.
     */
    public final String linkNodeName = "R";


    //DATA_COMPLETE_REFERSH
    private static final int DATA_COMPLETE_REFERSH = 4;
    //SAVE_OR_UPDATE
    private static final int SAVE_OR_UPDATE = 5;
    //INIT_DEVICE_CONFIG
    private static final int INIT_DEVICE_CONFIG = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.link_node);
        // The views found in initView are used by initListener and initData, so this order is
        // required.
        initView();
        initListener();
        initData();
    }

    /**
     * 初始化控件
     */
    @Override
    public void initView() {
        // The dialog stays up until the first server reply, error or no-net callback dismisses it.
        showAlertDialog();
        toolbar = findViewById(R.id.toolbar);
        btn_title_left = toolbar.findViewById(R.id.btn_title_left);
        tv_top_title = toolbar.findViewById(R.id.tv_top_title);
        btn_title_right = toolbar.findViewById(R.id.btn_title_right);

        listView = findViewById(R.id.link_node_listview);
    }

    @Override
    public void initListener() {
        btn_title_left.setOnClickListener(this);
        btn_title_right.setOnClickListener(this);
    }

    /**
     * 初始化数据并查询服务器
     */
    @Override
    public void initData() {
        Intent intent = getIntent();
        // These three extras identify the device; a missing extra leaves its field null.
        deviceid = intent.getStringExtra("deviceid");
        apikey = intent.getStringExtra("apikey");
        name = intent.getStringExtra("name");
        tv_top_title.setText(name);
        linkNode = new LinkNode(deviceid, apikey);
        deviceInfo = new DeviceInfo(deviceid, apikey, name);
        relays = new HashMap<Integer, GroupInfo>();
        // Holds the allowed channel counts as strings; the code picks an entry with the index (n -
        // 1) / 4.
        BUTTON_COUNT = getResources().getStringArray(R.array.button_count);
        deviceApiService = new DeviceApiService(this);
        deviceService = new DeviceService(this);
        // Adapter
        mAdapter = new MyAdapter(this, null);
        // The adapter is built with no LinkNode, so the list stays empty until the first
        // DATA_COMPLETE_REFERSH.
        listView.setAdapter(mAdapter);

        //dataHelper
        dataHelper = new DataHelper(this);

        //查询数据库中的设备信息
        deviceInfo = dataHelper.GetDevice(deviceInfo);
        // 设备如果存在则更新本地参数
        if (deviceInfo.getCount() > 0) {
            // A count of 0 means nothing is stored for this device, so the static values from
            // before are kept; otherwise the stored key, count, type and per-pin groups replace
            // them.
            PARAMS = deviceInfo.getParams();
            linkNodeCount = deviceInfo.getCount();
            KEY_TYPE = deviceInfo.getType() + "";
            relays = dataHelper.GetGroup(deviceInfo.getDeviceid());
        }
        // Called with no arguments, so the query sends an empty JSONArray.
        checkServerIsExists();
    }

    /**
     * 查询服务器是否已存在设备
     */
    private void checkServerIsExists(final String... params) {

        JSONArray obj = new JSONArray();
        for (String param : params) {
            obj.put(param);
        }

        // The server's answer arrives in callback.onResponse.
        deviceApiService.query(linkNode, obj, callback);

    }

    /**
     * 服务器已经拥有这个设备
     */
    private void serverIsExists(String params) {
        JSONObject jsonObject = null;
        try {
            // params is the JSON object text taken from the reply's params field.
            jsonObject = new JSONObject(params);

            linkNode.params = new LinkNode.Relays();
            linkNode.params.names = getNames(Utils.getValue("names", jsonObject));
            // The relay string is read under the key held in PARAMS, which the cache or the setup
            // dialog may have changed.
            linkNode.params.relays = getRelays(Utils.getValue(PARAMS, jsonObject));
            // 服务器数据正常   服务器Relay有数据才能更新
            int size = linkNode.params.names.size();
            if (size > 0) {
                //动态设置数据个数
                if (size != linkNodeCount) {
                    // Maps the name count to a BUTTON_COUNT entry: counts 1 to 4 use index 0, 5 to
                    // 8 index 1, and so on.
                    linkNodeCount = Integer.parseInt(BUTTON_COUNT[(size - 1) / 4]);
                }
                // getValue sets linkNodeCount again from the relay string's length, so the count
                // used from here on follows the relays, not the names.
                linkNode.params.relays = getValue(linkNode.params.relays);
                //1、格式化NAMES  NAMES
                linkNode.replaceLength(linkNodeCount, linkNodeName);
                //2、数据数据 3、刷新列表

                SaveAndUpdate();
                mHandler.sendEmptyMessage(DATA_COMPLETE_REFERSH);
            } else {//服务器Relay没数据  弹出设置框修改服务器
                // With no names on the server, the user must set the key, type and count before
                // the list can be filled.
                mHandler.sendEmptyMessage(INIT_DEVICE_CONFIG);
            }


        } catch (JSONException e) {
            // A malformed params string only logs the exception, and the list is not refreshed.
            e.printStackTrace();
        }


    }

    /**
     * 初始化设备配置
     */
    private void updateDeviceConfig() {

        EditDialog editDialog = new LinkNodeKeyEditDialog(this);

        int i = 0;
        // Looks for the current count in BUTTON_COUNT; if it is absent, i ends at
        // BUTTON_COUNT.length.
        for (; i < BUTTON_COUNT.length; i++) {
            if (("" + linkNodeCount).equals(BUTTON_COUNT[i])) {
                break;
            }
        }

        // The dialog receives that index, not the count itself, as its third value.
        editDialog.setValue(PARAMS, KEY_TYPE, "" + i);
        editDialog.setLable("KEY", "KEY TYPE", "Button number");
        editDialog.show();
        editDialog.setOnPosNegClickListener(new EditDialog.OnPosNegClickListener() {
            @Override
            public void posClickListener(String... params) {
                showAlertDialog();
                // The dialog's three values replace the key, key type and count; params[2] is
                // parsed straight into the count and must be numeric.
                PARAMS = params[0];
                KEY_TYPE = params[1];
                linkNodeCount = Integer.parseInt(params[2]);
                linkNode.replaceLength(linkNodeCount, linkNodeName);
                // Relay states are reset to what Utils.getVal gives for the new count, then saved
                // and sent to the server.
                linkNode.params.relays = Utils.getVal(linkNodeCount, false);

                SaveAndUpdate();
            }

            @Override
            public void negCliclListener(String... params) {

            }
        });
    }


    /**
     * One callback serves both queries and updates; only a reply with error "0" and non-empty
     * params reaches serverIsExists.
     */
    class CallBack implements HttpUtils.HttpCallBack<JSONObject> {
        @Override
        public void onResponse(JSONObject jsonObject) {

            dismissAlertDialog();

            Log.i("devlog", "jsonObject:" + jsonObject.toString());
            // A missing error field becomes an empty string, which is not treated as success.
            String error = Utils.getValue("error", jsonObject, "").toString();
            if ("0".equals(error)) {
                String params = Utils.getValue("params", jsonObject, "").toString();
                // An empty params value ends handling with no list refresh.
                if (params.length() > 0) {
                    // Update replies also come through here, so one that carries params is parsed
                    // again like a query reply.
                    serverIsExists(params);
                }
            }

        }

        @Override
        public void onErrorResponse(VolleyError volleyError) {
            dismissAlertDialog();
            //发送错误
            SweetAlertDialog errorDialog=new SweetAlertDialog(LinkNodeActivity.this,SweetAlertDialog.WARNING_TYPE);
            errorDialog.setTitleText(volleyError.getMessage());
            errorDialog.show();
        }

        //无网络
        @Override
        public void noNet() {
            dismissAlertDialog();
            SweetAlertDialog errorDialog=new SweetAlertDialog(LinkNodeActivity.this,SweetAlertDialog.WARNING_TYPE);
            errorDialog.setTitleText("No available network");
            errorDialog.show();
        }
    }

    /**
     * listener
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_title_right:
                // The title-right button reopens the setup dialog for the current device.
                updateDeviceConfig();
                break;

            default:
                super.onClick(v);
                break;
        }
    }

    /**
     * 保存
     *
     * @param info
     * @param names
     */
    private Long saveGroupInfo(GroupInfo info, String... names) {
        // names must hold at least three values: the name, the on pattern and the off pattern.
        info.setDeviceid(deviceid);
        info.setName(names[0]);
        info.setOn(names[1]);
        info.setOff(names[2]);
        //保存数据库
        Long i = dataHelper.SaveGroupInfo(info);
        // 刷新缓存
        if (i > -1) {
            // Only a result above -1 counts as saved; then the in-memory relays map is updated
            // under the group's pin.
            relays.put(info.getPin(), info);
        }

        // Closes the dialog that the edit confirmation opened.
        dismissAlertDialog();
        return i;
    }


    /**
     * 获取继电器初始参数
     * 初始化参数
     *
     * @return
     */
    private String getRelays(Object object) {
        // A null value keeps this default and, unlike any other input, leaves linkNodeCount
        // unchanged.
        String relays = "0000";
        if (object != null) {
            relays = object.toString();
            relays = getValue(relays);
        }

        return relays;
    }

    /**
     * 按长度更新按键个数, 并用0补齐继电器状态
     *
     * @return
     */
    private String getValue(String relays) {
        int length = relays.length();

        // As a side effect, the channel count is reset from the string's length through
        // BUTTON_COUNT.
        linkNodeCount = Integer.parseInt(BUTTON_COUNT[(length - 1) / 4]);

        StringBuffer sb = new StringBuffer("0000000000000000");
        // Replacing the first length - 1 zeros puts the whole string at the front followed by
        // zeros; it is then cut to the new count, so longer input is truncated.
        sb.replace(0, length - 1, relays);
        return sb.substring(0, linkNodeCount);
    }

    /**
     * 用0补齐继电器状态并截取为count位
     *
     * @return
     */
    private String getValue(String relays, int count) {
        int length = relays.length();


        StringBuffer sb = new StringBuffer("0000000000000000");
        // Same padding without touching the count; for example "101" with a count of 4 becomes
        // "101" plus zeros, and the substring gives "1010".
        sb.replace(0, length - 1, relays);
        return sb.substring(0, count);
    }

    /**
     * 解析名称列表
     */
    private List getNames(Object object) {

        // A null input or an empty JSON array gives an empty list, and a parse error keeps the
        // names read before it.
        List names = new ArrayList<String>();
        try {

            if (object != null) {
                JSONArray jsonArray = new JSONArray(object.toString());
                int length = jsonArray.length();
                if (length == 0) {
                    names = new ArrayList<String>();
                } else {
                    for (int i = 0; i < length; i++) {
                        names.add(jsonArray.getString(i));
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return names;
    }


    /**
     * 缓存并更新服务器
     */
    private void SaveAndUpdate() {
        //缓存
        deviceInfo.setParams(PARAMS);
        // The cache stores exactly the values used to build the upload that follows.
        deviceInfo.setCount(linkNodeCount);
        // KEY_TYPE must be a numeric string here, or parseInt throws.
        deviceInfo.setType(Integer.parseInt(KEY_TYPE));

        dataHelper.SaveDeviceInfo(deviceInfo);
        //更新服务器
        updateServer();
    }

    /**
     * 更新服务器
     */
    private void updateServer() {
        JSONObject params = getParms();
        // The reply goes to the shared callback; the list refresh below is posted without waiting
        // for it.
        deviceApiService.update(deviceid, apikey, params, callback);


        //刷新列表
        mHandler.sendEmptyMessage(DATA_COMPLETE_REFERSH);

    }

    /**
     * 获取更新参数
     *
     * @return
     */
    @NonNull
    private JSONObject getParms() {
        JSONObject params = new JSONObject();
        try {

            JSONArray names = getNames();
            params.put("names", names);
            // The relay string goes under the key held in PARAMS, next to the names array.
            params.put(PARAMS, linkNode.params.relays);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * 获取server需要json name
     *
     * @return
     */
    @NonNull
    private JSONArray getNames() {
        JSONArray names = new JSONArray();
        // Copies the names in order, so the server receives them by pin index.
        for (String s : linkNode.params.names) {
            names.put(s);
        }
        return names;
    }


    /**
     * MyAdapter
     */
    class MyAdapter extends BaseAdapter {
        private Context context;
        /**
         * One GroupInfo per channel; initData rebuilds the list.
         */
        private List<GroupInfo> datas;
        private LayoutInflater inflater;


        public MyAdapter(Context context, LinkNode linkNode) {
            this.context = context;
            inflater = LayoutInflater.from(context);
            datas = new ArrayList<GroupInfo>();
            setDatas(linkNode);

        }

        public void setDatas(LinkNode linkNode) {
            // A null LinkNode leaves the rows as they are.
            if (linkNode != null) {
                initData(linkNode);
            }
        }


        public void initData(LinkNode linkNode) {
            if (datas == null) {
                datas = new ArrayList<GroupInfo>();
            }
            // Rows are rebuilt from scratch on each call, so position i always matches pin i.
            datas.clear();
            Log.e("devlog", linkNode.toString());

            String on, off;
            boolean isOff = true;
            // Builds linkNodeCount rows; names must have at least that many entries, or get(i)
            // throws.
            for (int i = 0; i < linkNodeCount; i++) {
                GroupInfo info = new GroupInfo();
                info.setDeviceid(deviceid);
                info.setPin(i);
                info.setName(linkNode.params.names.get(i));
                // The default on pattern comes from Utils.getKey for this pin's 1-based number.
                on = Utils.getKey(linkNodeCount, i + 1, false);

                if (isOff) {
                    // isOff is true, so every row's off pattern starts from Utils.getVal for the
                    // count.
                    off = Utils.getVal(linkNodeCount, false);
                } else {
                    off = Utils.getKey(linkNodeCount, i + 1, true);
                }

                // For key type "1", a cached group for this pin overrides the name and both
                // patterns, padded or cut to the count; the name is also written into linkNode so
                // the next upload sends it.
                if ("1".equals(KEY_TYPE) && relays.containsKey(i)) {
                    GroupInfo info2 = relays.get(i);
                    on = getValue(info2.getOn(), linkNodeCount);
                    off = getValue(info2.getOff(), linkNodeCount);
                    info2.setOn(on);
                    info2.setOff(off);
                    info.setName(info2.getName());
                    if (linkNode.params.names != null) {
                        linkNode.params.names.set(i, info2.getName());
                    }
                    relays.put(i, info2);
                }


                info.setOn(on);
                info.setOff(off);

                datas.add(info);
            }


            Log.e("devlog", datas.toString());

        }

        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public Object getItem(int position) {
            return datas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // Reuses the recycled row's holder; a new row is inflated only when none is passed in.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.link_node_item, null);
                holder = new ViewHolder(context, convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Each bind sets fresh listeners, so a recycled row never keeps an old position.
            initData(holder, position);

            initViewListener(holder);

            return convertView;
        }

        //edit mItem click
        private void initViewListener(ViewHolder holder) {
        }

        public class ViewHolder {
            public ImageView iv;
            public TextView tv1, tv2, tv3;
            public SwitchButton sw;

            public ViewHolder(Context context, View view) {
                iv = view.findViewById(R.id.link_node_item_iv);
                tv1 = view.findViewById(R.id.link_node_item_tv1);
                tv2 = view.findViewById(R.id.link_node_item_tv2);
                tv3 = view.findViewById(R.id.link_node_item_tv3);
                sw = view.findViewById(R.id.link_node_item_sw);

            }
        }

        /**
         * 绑定条目数据和开关状态
         *
         * @param holder
         * @param position
         */
        private void initData(final ViewHolder holder, final int position) {
            final GroupInfo info = datas.get(position);


            boolean status = false;
            // With no relay string, the switch stays off.
            if (linkNode.params.relays != null) {
                if ("1".equals(KEY_TYPE)) {
                    // For key type "1", the switch is on only when the whole relay string equals
                    // this row's on pattern and that pattern contains a '1'.
                    if (info.getOn().equals(linkNode.params.relays)) {
                        if (info.getOn().indexOf("1") > -1) {
                            status = true;
                        }
                    }
                } else {
                    // Other types test one bit: the switch is on when both the on pattern and the
                    // relay string have '1' at this position, so relays "0100" can turn on only
                    // row 1.
                    if (info.getOn().charAt(position) == '1' & linkNode.params.relays.charAt(position) == '1') {
                        status = true;
                    }
                }

            }


            updateItem(holder, info.getName(), info.getOn(), info.getOff());
            holder.sw.setChecked(status);
            holder.sw.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if ("1".equals(KEY_TYPE)) {
                        // Key type "1" replaces the whole relay string with this row's on or off
                        // pattern.
                        linkNode.params.relays = holder.sw.isChecked() ? info.getOn() : info.getOff();
                    } else {
                        // Otherwise only this channel's character changes, given as a 1-based
                        // index.
                        linkNode.params.relays = Utils.replaceIndexChar(linkNode.params.relays, position + 1, holder.sw.isChecked() ? "1" : "0");
                    }
                    showAlertDialog();
                    // The new state is sent at once, and the list refresh follows without waiting
                    // for the reply.
                    updateServer();
                }
            });

            holder.iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    editParams(info, position, holder);
                }
            });
        }

        /**
         * 更新信息
         */
        private void editParams(final GroupInfo info, final int position, final ViewHolder holder) {
            LinkNodeEditDialog editDialog = new LinkNodeEditDialog(context);
            editDialog.setValue(info.getName(), info.getOn(), info.getOff());
            // setEnable gets true only for key type "1", the one type whose on and off patterns
            // come from saved groups.
            if ("1".equals(KEY_TYPE)) {
                editDialog.setEnable(true);
            } else {
                editDialog.setEnable(false);
            }

            editDialog.show();
            editDialog.setOnPosNegClickListener(new EditDialog.OnPosNegClickListener() {

                @Override
                public void posClickListener(String... names) {
                    showAlertDialog();
                    // names[0] replaces this pin's name in linkNode so that the update below sends
                    // it.
                    linkNode.params.names.set(position, names[0]);
                    updateItem(holder, names);
                    saveGroupInfo(info, names);
                    //提交到服务器
                    deviceApiService.update(linkNode, callback);

                    mHandler.sendEmptyMessage(DATA_COMPLETE_REFERSH);
                }

                @Override
                public void negCliclListener(String... names) {
                }
            });
        }


        /**
         * 更新ITEM
         *
         * @param holder
         * @param names
         */
        private void updateItem(ViewHolder holder, String... names) {
            // Expects at least three values: the name, the on pattern and the off pattern.
            holder.tv1.setText("Name:" + (names[0]));
            holder.tv2.setText("On  :" + (names[1]));
            holder.tv3.setText("Off :" + (names[2]));
        }

    }
}
