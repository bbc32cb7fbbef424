/*
 * Feeds a RecyclerView from a list of Device objects. Each row is inflated from the list_item
 * layout into a DeviceListViewHolder, which then receives the Device at its position through
 * initData. The row count is read from the held list's size on every call, so the list passed to
 * the constructor must not be null.
 */
package test.linksprite.com.linknode.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import test.linksprite.com.linknode.R;
import test.linksprite.com.linknode.bean.device.Device;
import test.linksprite.com.linknode.viewholder.impl.DeviceListViewHolder;

public class DeviceListAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<Device> datas;

    public DeviceListAdapter(Context context, List<Device> datas) {
        this.context = context;
        this.datas = datas;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DeviceListViewHolder(View.inflate(context, R.layout.list_item, null),context);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        DeviceListViewHolder deviceviewholder = (DeviceListViewHolder) holder;
        // The cast holds only because onCreateViewHolder builds nothing but DeviceListViewHolder
        // instances.
        deviceviewholder.initData(datas.get(position));
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

}
