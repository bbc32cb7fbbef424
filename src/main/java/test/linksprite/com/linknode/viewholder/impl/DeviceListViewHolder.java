/*
 * Binds one cloud device to a list row. The row shows the name and an online or offline label, a
 * tap starts LinkNodeActivity with the device's id, apikey and name, and a confirmed long press
 * asks the hosting DeviceListActivity's device service to delete the device. The listeners are set
 * again on every initData call, so a recycled row always acts on the device it was last bound to.
 */
package test.linksprite.com.linknode.viewholder.impl;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import test.linksprite.com.linknode.R;
import test.linksprite.com.linknode.activity.DeviceListActivity;
import test.linksprite.com.linknode.activity.LinkNodeActivity;
import test.linksprite.com.linknode.bean.device.Device;

/**
 * One device row: a tap opens its relays, a long press asks to delete it from the cloud.
 */
public class DeviceListViewHolder extends RecyclerView.ViewHolder {

    /**
     * Must be the DeviceListActivity, because the delete confirmation casts it to reach
     * getDeviceService.
     */
    private Context context;
    private TextView tv_name;
    private TextView tv_online;

    public DeviceListViewHolder(View itemView, Context context) {
        super(itemView);
        this.context = context;
        tv_name = itemView.findViewById(R.id.list_item_name);
        tv_online = itemView.findViewById(R.id.list_item_online);
    }

    public void initData(final Device device) {
        tv_name.setText(device.name);
        tv_online.setText(device.online ? "online" : "offline");

        //打开设备
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, LinkNodeActivity.class);
                // These are the extra keys that LinkNodeActivity is opened with in the tests.
                intent.putExtra("deviceid", device.deviceid);
                intent.putExtra("apikey", device.apikey);
                intent.putExtra("name", device.name);
                context.startActivity(intent);
            }
        });

        //删除设备
        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText("Delete " + device.name + "?")
                        .setCancelText("Cancel")
                        .setConfirmText("Delete")
                        .showCancelButton(true)
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                // The dialog closes before the delete call is made; the list and
                                // the cache change after that call, not here.
                                sweetAlertDialog.dismiss();
                                DeviceListActivity activity = (DeviceListActivity) context;
                                activity.getDeviceService().del(device.deviceid, activity);
                            }
                        })
                        .show();
                // Returning true consumes the press, so the tap listener does not also fire.
                return true;
            }
        });
    }
}
