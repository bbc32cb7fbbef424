/*
 * Wraps a SQLite database with a Device table, matched by apikey and deviceid, and a Relay table
 * holding per-pin name, on and off values, matched by deviceid and pin. The constructor opens one
 * writable connection, and every method shares it until Close. Saving is update-then-insert:
 * SaveDeviceInfo and SaveGroupInfo try UpdateDeviceInfo or UpdateGroupInfo first and insert only
 * when no row changed. A device update also drops its relay rows at or beyond the new count, and
 * deleting a device removes its relay rows first.
 */
package test.linksprite.com.linknode.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class DataHelper {

    private static String DB_NAME = "devices.db";
    private static int DB_VERSION = 1;
    private SQLiteDatabase db;
    private SqliteHelper dbHelper;
    /**
     * Columns read by GetGroup; deviceid is left out because it is the query key and is handed to
     * each GroupInfo directly.
     */
    private static String[] GROUP_COLUMNS = {"pin", "_name", "onVal", "offVal"};
    private static String DEVICE_SELECTION = "apikey=? AND deviceid=?";
    private static String GROUP_SELECTION = "deviceid=?";
    private static String GROUP_UPDATE_SELECTION = GROUP_SELECTION + " AND pin=?";
    private static String GROUP_DEL_SELECTION = GROUP_SELECTION + " AND pin>=?";
    /**
     * Descending pin order only affects reading, since GetGroup puts the rows into a HashMap,
     * which does not keep that order.
     */
    private static String ORDERBY = " pin DESC";

    @NonNull
    private String[] getSelectionArgs(DeviceInfo info) {
        // The order must match DEVICE_SELECTION: apikey first, then deviceid.
        return new String[]{info.getApikey()
                , info.getDeviceid()};
    }

    @NonNull
    private String[] getGroupSelectionArgs(GroupInfo info) {
        // The order must match GROUP_UPDATE_SELECTION: deviceid first, then the pin as text.
        return new String[]{info.getDeviceid() + ""
                , info.getPin() + ""};
    }

    /**
     * @param ct 上下文对象
     */
    public DataHelper(Context ct) {
        dbHelper = new SqliteHelper(ct, DB_NAME, null, DB_VERSION);
        db = dbHelper.getWritableDatabase();
    }

    /**
     * 关闭数据库
     */
    public void Close() {
        // Closes the shared connection and then the helper; nothing reopens them, so the instance
        // cannot serve further queries after this.
        db.close();
        dbHelper.close();
    }

    /**
     * 获取所有设备列表
     *
     * @return 设备列表
     */
    public Map GetAllDevice() {
        Map maps = new HashMap();
        Cursor cursor = null;
        try {
            // Reads every Device row with all columns; values are then fetched by column name.
            cursor = db.query("Device", null, null, null, null, null, null);
            cursor.moveToFirst();
            // The loop also stops at the first row whose second column is null, so any rows after
            // it are left out of the map even if they are filled.
            while (!cursor.isAfterLast() && (cursor.getString(1) != null)) {
                DeviceInfo info = new DeviceInfo();
                info.setDeviceid(cursor.getString(cursor.getColumnIndex("deviceid")));
                info.setApikey(cursor.getString(cursor.getColumnIndex("apikey")));
                info.setCount(cursor.getInt(cursor.getColumnIndex("bntCount")));
                info.setParams(cursor.getString(cursor.getColumnIndex("params")));
                info.setType(cursor.getInt(cursor.getColumnIndex("key_type")));
                // Keyed by deviceid, so a later row with the same deviceid replaces an earlier
                // one.
                maps.put(info.getDeviceid(), info);
                cursor.moveToNext();
            }
        } finally {
            cursor.close();
            Log.e("fuyu","GetAllDevice:" + maps.toString());
        }

        return maps;
    }

    /**
     * 查询当前设备
     *
     * @param deviceInfo 参数对象
     * @return 设备信息
     */
    public DeviceInfo GetDevice(DeviceInfo deviceInfo) {
        DeviceInfo info = new DeviceInfo();
        Cursor cursor = null;
        try {
            cursor = db.query("Device", null, DEVICE_SELECTION, getSelectionArgs(deviceInfo), null, null, null);
            cursor.moveToFirst();
            // On a match, a new object gets the caller's apikey and deviceid plus the stored
            // count, params and type. With no match, the caller's own object comes back unchanged,
            // so an unknown device returns whatever defaults the caller set.
            if (!cursor.isAfterLast() && (cursor.getString(0) != null)) {
                info.setDeviceid(deviceInfo.getDeviceid());
                info.setApikey(deviceInfo.getApikey());
                info.setCount(cursor.getInt(cursor.getColumnIndex("bntCount")));
                info.setParams(cursor.getString(cursor.getColumnIndex("params")));
                info.setType(cursor.getInt(cursor.getColumnIndex("key_type")));
            }else{
                info = deviceInfo;
            }
        } finally {
            cursor.close();
            Log.e("fuyu","GetDevice:" + info.toString());
        }
        return info;
    }

    /**
     * 根据设备id查询该设备的所有组别
     *
     * @param deviceId 设备id
     * @return 以pin为键的组别信息
     */
    public Map GetGroup(String deviceId) {
        Log.i("fuyu", "deviceid:" + deviceId);
        GroupInfo info;
        int pin;
        String name;
        String on;
        String off;
        Map map = new HashMap();
        try {
            Cursor cursor = db.query("Relay", GROUP_COLUMNS, GROUP_SELECTION, new String[]{deviceId}, null, null, ORDERBY);

            if (cursor != null) {
                // moveToNext from the cursor's initial before-first position also visits the first
                // row; an empty result simply skips the loop.
                while (cursor.moveToNext()) {
                    pin = cursor.getInt(cursor.getColumnIndex("pin"));
                    name = cursor.getString(cursor.getColumnIndex("_name"));
                    off = cursor.getString(cursor.getColumnIndex("offVal"));
                    on = cursor.getString(cursor.getColumnIndex("onVal"));

                    // Argument order is name, off, on, matching the five-argument constructor,
                    // even though the cursor reads off before on.
                    info = new GroupInfo(deviceId, pin, name, off, on);
                    Log.e("fuyu", "GetGroup:info=" + info);
                    // Keyed by the Integer pin, so a second row with the same pin replaces the
                    // first.
                    map.put(pin, info);
                }
            }
            cursor.close();
        } finally {
            Log.e("fuyu","GetGroup:deviceid=" + deviceId + ",map=" + map.toString());
        }
        return map;
    }

    /**
     * 修改组别信息
     *
     * @param groupInfo group info
     * @return 被修改的行数
     */
    public int UpdateGroupInfo(GroupInfo groupInfo) {
        Log.i("fuyu", "UpdateGroupInfo:" + groupInfo.toString());
        ContentValues cv = new ContentValues();
        cv.put("offVal", groupInfo.getOff());
        cv.put("onVal", groupInfo.getOn());
        cv.put("_name", groupInfo.getName());

        // Only name, on and off change; the returned count is 0 when this deviceid and pin have no
        // row yet, which SaveGroupInfo uses to decide on an insert.
        int id = db.update("Relay", cv, GROUP_UPDATE_SELECTION, getGroupSelectionArgs(groupInfo));
        Log.e("fuyu", "UpdateDeviceInfo:deviceid=" + id);

        return id;
    }

    /**
     * 修改设备信息
     *
     * @param deviceinfo device informations
     * @return 被修改的行数
     */
    public int UpdateDeviceInfo(DeviceInfo deviceinfo) {
        Log.i("fuyu", "UpdateDeviceInfo:" + deviceinfo.toString());
        ContentValues cv = new ContentValues();
        cv.put("params", deviceinfo.getParams());
        cv.put("bntCount", deviceinfo.getCount());
        cv.put("key_type", deviceinfo.getType());

        // The -1 values appear in the log when no relay deletion ran; an exception from update
        // still propagates, because the finally block only logs.
        int updateDeviceCount = -1;
        int delgroupCount = -1;
        try {
            updateDeviceCount = db.update("Device", cv, DEVICE_SELECTION, getSelectionArgs(deviceinfo));
            if (updateDeviceCount > 0) {
                // Relays beyond the new count are dropped only when a device row was actually
                // updated. A count of 4 deletes pins 4 and up.
                delgroupCount = DelGroupInfo(deviceinfo.getDeviceid(), deviceinfo.getCount());
            }
        } finally {
            Log.e("fuyu", "UpdateDeviceInfo:updateDeviceCount:" + updateDeviceCount + ",delgroupCount:" + delgroupCount);
        }

        return updateDeviceCount;
    }

    /**
     * 保存设备信息
     *
     * @param deviceInfo device info
     * @return result 新添加数据的_id值，已存在而只做修改时为-1
     */
    public Long SaveDeviceInfo(DeviceInfo deviceInfo) {
        Log.i("fuyu", "SaveDeviceInfo:" + deviceInfo.toString());
        ContentValues cv = new ContentValues();
        cv.put("deviceid", deviceInfo.getDeviceid());
        cv.put("apikey", deviceInfo.getApikey());
        cv.put("params", deviceInfo.getParams());
        cv.put("bntCount", deviceInfo.getCount());
        cv.put("key_type", deviceInfo.getType());
        long count = -1;

        // The update runs first: a uid of 0 means no row has this apikey and deviceid, so a new
        // row is inserted. On a hit the insert is skipped and -1 is returned, and UpdateDeviceInfo
        // has already deleted relay rows beyond the new count.
        int uid = UpdateDeviceInfo(deviceInfo);

        try {
            if (uid < 1) {
                // insert returns the new row id, or -1 if the insert fails.
                count = db.insert("Device", null, cv);
            }
        } finally {
            Log.e("fuyu", "SaveDeviceInfo:uid:" + uid + ",count:" + count);
        }
        return count;
    }

    /**
     * 保存组别信息
     *
     * @param groupInfo group info
     * @return result ！=-1 成功
     */
    public Long SaveGroupInfo(GroupInfo groupInfo) {
        Log.i("fuyu", "SaveGroupInfo:" + groupInfo.toString());
        long count = -1;
        int updateGroupCount = -1;
        try {
            // An existing relay is updated in place and 0 is returned; otherwise a new row is
            // inserted and its row id, or -1 on failure, is returned.
            updateGroupCount = UpdateGroupInfo(groupInfo);
            if (updateGroupCount < 1) {
                ContentValues cv = new ContentValues();
                cv.put("deviceid", groupInfo.getDeviceid());
                cv.put("pin", groupInfo.getPin());
                cv.put("_name", groupInfo.getName());
                cv.put("offVal", groupInfo.getOff());
                cv.put("onVal", groupInfo.getOn());
                count = db.insert("Relay", null, cv);
            }else{
                count = 0L;
            }
        } finally {
            Log.e("fuyu", "uid:" + count + ",updateGroupCount:" + updateGroupCount);
        }

        return count;
    }

    /**
     * Returns the number of Device rows deleted; the relay deletion count is only logged.
     */
    public int DelDeviceInfo(DeviceInfo info) {
        Log.i("fuyu", "DelDeviceInfo:" + info.toString());
        int delDeviceCount = -1;
        int delGroupCount = -1;
        try {
            // Relay rows are removed before the Device row. They are matched by deviceid alone, so
            // they go even when no Device row matches the apikey.
            delGroupCount = DelGroupInfo(info.getDeviceid());
            delDeviceCount = db.delete("Device", DEVICE_SELECTION, getSelectionArgs(info));
        } finally {
            Log.e("fuyu","DelDeviceInfo:delDeviceCount=" + delDeviceCount + ",delGroupCount=" + delGroupCount);
        }
        return delDeviceCount;
    }

    public int DelGroupInfo(String deviceid) {
        Log.i("fuyu", "DelDeviceInfo:" + deviceid);
        int delGroupCount = -1;
        try {
            // Removes every relay row for the device, whatever its pin.
            delGroupCount = db.delete("Relay", GROUP_SELECTION, new String[]{deviceid});
        } finally {
            Log.e("fuyu","DelGroupInfo：delGroupCount=" + delGroupCount);
        }
        return delGroupCount;
    }

    public int DelGroupInfo(String deviceid,int length) {
        Log.i("fuyu", "DelDeviceInfo:" + deviceid);
        int delGroupCount = -1;
        try {

            // Pins run 0..length-1: length 3 deletes pins 3 and above, length 0 deletes every pin.
            delGroupCount = db.delete("Relay", GROUP_DEL_SELECTION, new String[]{deviceid,length+""});

        } finally {
            Log.e("fuyu","delGroupCount:" + delGroupCount + ",deviceid:" + deviceid + ",length:" + length + "----" + GROUP_DEL_SELECTION);
        }
        return delGroupCount;
    }
}
