/*
 * Drives DeviceListActivity against a DeviceCloud started for each test. Devices added with
 * cloud.add appear as rows once the list request answers, and the title's right button reloads the
 * list. A confirmed long press deletes a device on the cloud and in the cache, a tap opens
 * LinkNodeActivity, and failures show an error or warning dialog. Rows are read only after the
 * RecyclerView is measured and laid out, because its children do not exist before layout.
 */
package test.linksprite.com.linknode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import test.linksprite.com.linknode.activity.DeviceListActivity;
import test.linksprite.com.linknode.activity.LinkNodeActivity;
import test.linksprite.com.linknode.db.DataHelper;
import test.linksprite.com.linknode.db.DeviceInfo;
import test.linksprite.com.linknode.db.GroupInfo;

/**
 * The launcher screen against the stand-in cloud; `mvn test -Dtest=DeviceListActivityTest` starts the app.
 */
public class DeviceListActivityTest extends CloudTest {

    private DeviceListActivity activity;
    private RecyclerView list;

    private void open() throws InterruptedException {
        // setup runs create, start and resume, so the progress dialog is already showing when this
        // returns.
        activity = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
        list = (RecyclerView) activity.findViewById(R.id.list);
    }

    private String row(int position) {
        list.measure(0, 0);
        // A 1080 by 1920 layout makes the RecyclerView create the row views that getChildAt then
        // finds.
        list.layout(0, 0, 1080, 1920);
        TextView name = (TextView) list.getChildAt(position).findViewById(R.id.list_item_name);
        TextView online = (TextView) list.getChildAt(position).findViewById(R.id.list_item_online);
        return name.getText() + " " + online.getText();
    }

    private SweetAlertDialog latestDialog() {
        return (SweetAlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void listsEveryDeviceThenClosesProgress() throws Exception {
        // Only d1 gets the online property; d2, without it, shows offline.
        cloud.add("Kitchen", "Relay", "d1", "k1").addProperty("online", true);
        cloud.add("Garage", "Relay", "d2", "k2");
        open();
        // The first dialog shown is the progress dialog, and the list reply closes it.
        assertEquals(SweetAlertDialog.PROGRESS_TYPE, ((SweetAlertDialog) ShadowDialog.getShownDialogs().get(0)).getAlerType());

        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertFalse(latestDialog().isShowing());
        assertEquals("Kitchen online", row(0));
        assertEquals("Garage offline", row(1));
    }

    @Test
    public void refreshShowsTheCloudAgainWithNoRowTwice() throws Exception {
        cloud.add("Kitchen", "Relay", "d1", "k1");
        cloud.add("Garage", "Relay", "d2", "k2");
        open();
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        cloud.devices.remove("d1");
        cloud.add("Hall", "Relay", "d3", "k3");

        activity.findViewById(R.id.btn_title_right).performClick();
        // The list empties at once on refresh, before the reply arrives, so no row can appear
        // twice.
        assertEquals(0, list.getAdapter().getItemCount());
        assertTrue(latestDialog().isShowing());
        waitFor(() -> !latestDialog().isShowing());
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Garage offline", row(0));
        // d1 was removed from the cloud and d3 added, so the rows follow the cloud, not the
        // previous list.
        assertEquals("Hall offline", row(1));
    }

    @Test
    public void longPressDeletesAfterConfirmAndPrunesTheCache() throws Exception {
        cloud.add("Kitchen", "Relay", "d1", "k1");
        cloud.add("Garage", "Relay", "d2", "k2");
        DataHelper dataHelper = new DataHelper(RuntimeEnvironment.getApplication());
        DeviceInfo cached = new DeviceInfo("d1", "k1", "Kitchen");
        cached.setCount(4);
        dataHelper.SaveDeviceInfo(cached);
        dataHelper.SaveGroupInfo(new GroupInfo("d1", 0, "Lamp", "0000", "1000"));
        open();
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        // Laid out first so that row 0 exists to be long-pressed.
        row(0);

        list.getChildAt(0).performLongClick();
        latestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertFalse(cloud.devices.containsKey("d1"));
        assertEquals("Garage offline", row(0));
        // The cache may be pruned after the list changes, so it is awaited separately.
        waitFor(() -> !dataHelper.GetAllDevice().containsKey("d1"));
        assertTrue(dataHelper.GetGroup("d1").isEmpty());
    }

    @Test
    public void tapOpensTheDeviceWithItsExtras() throws Exception {
        cloud.add("Kitchen", "Relay", "d1", "k1");
        open();
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        row(0);

        list.getChildAt(0).performClick();
        // The started intent carries the tapped device's id, apikey and name.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(LinkNodeActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("d1", started.getStringExtra("deviceid"));
        assertEquals("k1", started.getStringExtra("apikey"));
        assertEquals("Kitchen", started.getStringExtra("name"));
    }

    @Test
    public void failuresShowTheirDialogAndCloseProgress() throws Exception {
        // With the cloud stopped the request fails, and the error dialog shows the network_fail
        // string.
        cloud.stop();
        open();
        waitFor(() -> latestDialog().getAlerType() == SweetAlertDialog.ERROR_TYPE);
        assertEquals(activity.getString(R.string.network_fail), latestDialog().getTitleText());
        cloud.start();

        // No active network takes the noNet path: the warning appears without waiting and the list
        // stays empty.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        open();
        assertEquals("No available network", latestDialog().getTitleText());
        assertEquals(SweetAlertDialog.WARNING_TYPE, latestDialog().getAlerType());
        assertEquals(0, list.getAdapter().getItemCount());
    }
}
