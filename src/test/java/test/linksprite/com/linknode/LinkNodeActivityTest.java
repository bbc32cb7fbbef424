/*
 * Opens LinkNodeActivity for device d1 the way the list does and checks it against the cloud's
 * params and the DataHelper cache. When the cloud params have no names array, or an empty one, the
 * set-up dialog opens; its choices post names and an all-off state and save key, count and key
 * type. A device set up before takes its names and state from the cloud and its key and key type
 * from the cache. Switch taps write the relay state under that key, and edits save names to the
 * cloud and patterns to the cache.
 */
package test.linksprite.com.linknode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import test.linksprite.com.linknode.activity.LinkNodeActivity;
import test.linksprite.com.linknode.db.DataHelper;
import test.linksprite.com.linknode.db.DeviceInfo;
import test.linksprite.com.linknode.db.GroupInfo;
import test.linksprite.com.linknode.view.LinkNodeEditDialog;
import test.linksprite.com.linknode.view.LinkNodeKeyEditDialog;
import test.linksprite.com.linknode.view.SwitchButton;

/**
 * The relay screen of device d1, opened as the list opens it, against the stand-in cloud.
 */
public class LinkNodeActivityTest extends CloudTest {

    private LinkNodeActivity activity;
    private ListView rows;
    private DataHelper dataHelper;

    @Before
    public void addDevice() throws Exception {
        // The screen keeps key, count and key type in static fields, which outlive one test.
        LinkNodeActivity.PARAMS = Constant.parmas;
        // Set by reflection, unlike PARAMS, which is assigned directly; KEY_TYPE takes a String
        // here.
        setStatic("linkNodeCount", 4);
        setStatic("KEY_TYPE", "0");
        // Each test starts with d1 on the cloud under apikey k1, and the tests read and write its
        // params through cloud.params.
        cloud.add("Hall", "Relay", "d1", "k1");
        dataHelper = new DataHelper(RuntimeEnvironment.getApplication());
    }

    private static void setStatic(String name, Object value) throws Exception {
        Field field = LinkNodeActivity.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** A device set up before: names and relay state on the cloud, key and key type in the cache. */
    private void setUpBefore(String key, int type, String relay, String... names) {
        JsonArray array = new JsonArray();
        for (String name : names) array.add(name);
        // Names go on the cloud as a JSON array, and the relay state goes under the given key as a
        // string.
        cloud.params.get("d1").add("names", array);
        cloud.params.get("d1").addProperty(key, relay);
        DeviceInfo info = new DeviceInfo("d1", "k1", "Hall");
        info.setParams(key);
        // The button count follows the number of names, so four names give count 4.
        info.setCount(names.length);
        info.setType(type);
        dataHelper.SaveDeviceInfo(info);
    }

    private void open(String apikey) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LinkNodeActivity.class)
                .putExtra("deviceid", "d1").putExtra("apikey", apikey).putExtra("name", "Hall");
        // The intent carries the same three extras the device list puts on its tap.
        activity = Robolectric.buildActivity(LinkNodeActivity.class, intent).setup().get();
        rows = (ListView) activity.findViewById(R.id.link_node_listview);
    }

    private void openAndWaitForRows(int count) throws InterruptedException {
        open("k1");
        waitFor(() -> rows.getAdapter().getCount() == count);
    }

    private View row(int position) {
        // With no view to reuse, the adapter binds a new one, so each call reflects its current
        // data.
        return rows.getAdapter().getView(position, null, rows);
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private String cloudState(String key) {
        JsonObject params = cloud.params.get("d1");
        // Returns null when the cloud has no value under that key yet.
        return params.has(key) ? params.get(key).getAsString() : null;
    }

    private Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    private void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    @Test
    public void firstSetUpSavesTheDeviceAndPostsNamesAndState() throws Exception {
        open("k1");
        waitFor(() -> dialog() instanceof LinkNodeKeyEditDialog);
        ((Spinner) dialog().findViewById(R.id.type2)).setSelection(1);
        // Position 1 of the count spinner, chosen just before, gives eight relays, as the names R1
        // to R8 show.
        dialog().findViewById(R.id.btn_pos).performClick();

        // Both the posted all-off state of eight zeros and the eight rows must arrive.
        waitFor(() -> "00000000".equals(cloudState("relay")) && rows.getAdapter().getCount() == 8);
        assertEquals("[\"R1\",\"R2\",\"R3\",\"R4\",\"R5\",\"R6\",\"R7\",\"R8\"]", cloud.params.get("d1").get("names").toString());
        assertEquals("Name:R8", text(row(7), R.id.link_node_item_tv1));
        DeviceInfo cached = dataHelper.GetDevice(new DeviceInfo("d1", "k1", "Hall"));
        assertEquals(8, cached.getCount());
        assertEquals("relay", cached.getParams());
        // The set-up left the key type spinner at position 0, which is cached as 0.
        assertEquals(0, cached.getType());
    }

    @Test
    public void anEmptyNamesArrayOnTheCloudOpensTheSetUpDialog() throws Exception {
        // An empty array counts as never set up, just like a missing one.
        cloud.params.get("d1").add("names", new JsonArray());
        open("k1");
        waitFor(() -> dialog() instanceof LinkNodeKeyEditDialog);
    }

    @Test
    public void reopenTakesNamesAndPaddedStateFromTheCloudAndKeyFromTheCache() throws Exception {
        // Uses key state and a state of only two characters, 01, for four relays.
        setUpBefore("state", 0, "01", "Lamp", "Fan", "Pump", "Door");
        openAndWaitForRows(4);

        assertEquals("Name:Fan", text(row(1), R.id.link_node_item_tv1));
        // Row 1's on pattern is 0100: a 1 at its own 1-based position 2.
        assertEquals("On  :0100", text(row(1), R.id.link_node_item_tv2));
        assertTrue(((SwitchButton) row(1).findViewById(R.id.link_node_item_sw)).isChecked());
        assertFalse(((SwitchButton) row(0).findViewById(R.id.link_node_item_sw)).isChecked());
        // The short state is padded with zeros to 0100 and posted back under the cached key state,
        // so relay stays unset.
        waitFor(() -> "0100".equals(cloudState("state")));
        assertEquals(null, cloudState("relay"));
    }

    @Test
    public void switchWithKeyTypeZeroFlipsItsOwnRelay() throws Exception {
        setUpBefore("relay", 0, "0100", "R1", "R2", "R3", "R4");
        openAndWaitForRows(4);

        // Key type 0: row 2 flips only the third character, so 0100 becomes 0110; then row 1 turns
        // 0110 into 0010.
        row(2).findViewById(R.id.link_node_item_sw).performClick();
        waitFor(() -> "0110".equals(cloudState("relay")));
        row(1).findViewById(R.id.link_node_item_sw).performClick();
        waitFor(() -> "0010".equals(cloudState("relay")));
    }

    @Test
    public void switchWithKeyTypeOneWritesTheRowsWholePattern() throws Exception {
        setUpBefore("relay", 1, "0000", "R1", "R2", "R3", "R4");
        // Cached patterns are padded or cut to the button count.
        dataHelper.SaveGroupInfo(new GroupInfo("d1", 0, "Both", "000000", "11"));
        // Pin 0 was cached with off 000000 and on 11; for four buttons they show as 0000 and 1100.
        openAndWaitForRows(4);
        assertEquals("Name:Both", text(row(0), R.id.link_node_item_tv1));
        assertEquals("On  :1100", text(row(0), R.id.link_node_item_tv2));
        assertEquals("Off :0000", text(row(0), R.id.link_node_item_tv3));

        // Key type 1: switching on writes the row's whole on pattern 1100, and switching off
        // writes its off pattern 0000.
        row(0).findViewById(R.id.link_node_item_sw).performClick();
        waitFor(() -> "1100".equals(cloudState("relay")));
        assertTrue(((SwitchButton) row(0).findViewById(R.id.link_node_item_sw)).isChecked());
        row(0).findViewById(R.id.link_node_item_sw).performClick();
        waitFor(() -> "0000".equals(cloudState("relay")));
    }

    @Test
    public void editSavesTheNameAndKeepsEmptyFields() throws Exception {
        setUpBefore("relay", 0, "0000", "R1", "R2", "R3", "R4");
        openAndWaitForRows(4);

        row(0).findViewById(R.id.link_node_item_iv).performClick();
        assertTrue(dialog() instanceof LinkNodeEditDialog);
        // With key type 0 the pattern field cannot be edited; only the name changes.
        assertFalse(dialog().findViewById(R.id.et2).isEnabled());
        type(dialog(), R.id.et1, "Lamp");
        dialog().findViewById(R.id.btn_pos).performClick();

        waitFor(() -> cloud.params.get("d1").get("names").toString().startsWith("[\"Lamp\",\"R2\""));
        GroupInfo saved = (GroupInfo) dataHelper.GetGroup("d1").get(0);
        assertEquals("Lamp", saved.getName());
        // The saved relay keeps its derived patterns, on 1000 for pin 0 and off 0000, though only
        // the name was typed.
        assertEquals("1000", saved.getOn());
        assertEquals("0000", saved.getOff());
    }

    @Test
    public void editedPatternsWithKeyTypeOneOutliveReopening() throws Exception {
        setUpBefore("relay", 1, "0000", "R1", "R2", "R3", "R4");
        openAndWaitForRows(4);

        row(3).findViewById(R.id.link_node_item_iv).performClick();
        assertTrue(dialog().findViewById(R.id.et2).isEnabled());
        // Key type 1 enables the pattern field, and 1111 becomes pin 3's on pattern.
        type(dialog(), R.id.et2, "1111");
        dialog().findViewById(R.id.btn_pos).performClick();
        // Saved to the cache before any request returns, so no waiting is needed.
        assertEquals("1111", ((GroupInfo) dataHelper.GetGroup("d1").get(3)).getOn());

        // Opening twice shows that reopening does not overwrite the cached pattern.
        openAndWaitForRows(4);
        openAndWaitForRows(4);
        assertEquals("Name:R4", text(row(3), R.id.link_node_item_tv1));
        assertEquals("On  :1111", text(row(3), R.id.link_node_item_tv2));
    }

    @Test
    public void setUpAgainStartsFromTheCurrentValuesAndChangesTheCount() throws Exception {
        setUpBefore("relay", 0, "0100", "R1", "R2", "R3", "R4");
        openAndWaitForRows(4);

        // The right title button reopens set-up, prefilled with the current key as hint, key type
        // 0 and count 4.
        activity.findViewById(R.id.btn_title_right).performClick();
        assertTrue(dialog() instanceof LinkNodeKeyEditDialog);
        assertEquals("relay", ((EditText) dialog().findViewById(R.id.et1)).getHint().toString());
        assertEquals(0, ((Spinner) dialog().findViewById(R.id.type1)).getSelectedItemPosition());
        assertEquals("4", ((Spinner) dialog().findViewById(R.id.type2)).getSelectedItem());
        ((Spinner) dialog().findViewById(R.id.type2)).setSelection(2);
        // Position 2, chosen just before, gives twelve relays; the old state 0100 is replaced by
        // twelve zeros, and twelve names are posted.
        dialog().findViewById(R.id.btn_pos).performClick();

        waitFor(() -> "000000000000".equals(cloudState("relay")) && rows.getAdapter().getCount() == 12);
        assertEquals(12, cloud.params.get("d1").getAsJsonArray("names").size());
    }

    @Test
    public void backFinishesTheScreen() {
        open("k1");
        // The left title button finishes the screen.
        activity.findViewById(R.id.btn_title_left).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void failuresShowAWarningOrChangeNothing() throws Exception {
        // A wrong apikey closes the progress dialog with no rows and writes nothing to the cloud.
        open("wrong");
        waitFor(() -> !dialog().isShowing());
        assertEquals(SweetAlertDialog.PROGRESS_TYPE, ((SweetAlertDialog) dialog()).getAlerType());
        assertEquals(0, rows.getAdapter().getCount());
        assertEquals(0, cloud.params.get("d1").size());

        cloud.stop();
        open("k1");
        // A stopped cloud gives a warning whose title mentions Connect, unlike the list screen's
        // error dialog.
        waitFor(() -> ((SweetAlertDialog) dialog()).getAlerType() == SweetAlertDialog.WARNING_TYPE);
        assertTrue(((SweetAlertDialog) dialog()).getTitleText().contains("Connect"));
        cloud.start();

        // With no network, the warning is there at once, without waiting.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        open("k1");
        assertEquals("No available network", ((SweetAlertDialog) dialog()).getTitleText());
    }
}
