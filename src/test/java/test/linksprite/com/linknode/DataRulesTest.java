/*
 * Checks DataHelper's cache on a fresh Robolectric application. Saving a device or a relay twice
 * updates one row, and saving a device with a smaller count drops its relays at or past that
 * count. Deleting a device removes only its own relays, and LinkNode.replaceLength pads names with
 * prefix plus position and trims from the end.
 */
package test.linksprite.com.linknode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import test.linksprite.com.linknode.bean.device.LinkNode;
import test.linksprite.com.linknode.db.DataHelper;
import test.linksprite.com.linknode.db.DeviceInfo;
import test.linksprite.com.linknode.db.GroupInfo;

/**
 * The cache's save-or-update and delete rules, and the relay names' length rule.
 */
@RunWith(RobolectricTestRunner.class)
public class DataRulesTest {

    private final DataHelper dataHelper = new DataHelper(RuntimeEnvironment.getApplication());

    /**
     * Builds a device keyed by deviceid, with apikey and name derived from it, relay key relay and
     * key type 1.
     */
    private static DeviceInfo device(String deviceid, int count) {
        DeviceInfo info = new DeviceInfo(deviceid, "k-" + deviceid, deviceid);
        info.setParams("relay");
        info.setCount(count);
        info.setType(1);
        return info;
    }

    @Test
    public void savingAgainUpdatesTheSameRows() {
        assertTrue(dataHelper.SaveDeviceInfo(device("d1", 4)) > 0);
        // A second save of d1 returns -1 instead of a row id and overwrites the count, from 4 to
        // 8.
        assertEquals(-1L, (long) dataHelper.SaveDeviceInfo(device("d1", 8)));
        assertEquals(1, dataHelper.GetAllDevice().size());
        assertEquals(8, dataHelper.GetDevice(device("d1", 0)).getCount());

        assertTrue(dataHelper.SaveGroupInfo(new GroupInfo("d1", 2, "Lamp", "0000", "0010")) > 0);
        // Same deviceid and pin 2: the save returns 0 and replaces the name and on pattern in
        // place; the fourth argument is off, the fifth on.
        assertEquals(0L, (long) dataHelper.SaveGroupInfo(new GroupInfo("d1", 2, "Fan", "0000", "0011")));
        GroupInfo saved = (GroupInfo) dataHelper.GetGroup("d1").get(2);
        assertEquals("Fan", saved.getName());
        assertEquals("0011", saved.getOn());
        assertEquals(1, dataHelper.GetGroup("d1").size());
    }

    @Test
    public void deletesKeepRelaysInsideTheCountAndOtherDevices() {
        dataHelper.SaveDeviceInfo(device("d1", 4));
        dataHelper.SaveDeviceInfo(device("d2", 4));
        for (int pin = 0; pin < 4; pin++) {
            dataHelper.SaveGroupInfo(new GroupInfo("d1", pin, "R" + pin, "0000", "1111"));
        }
        dataHelper.SaveGroupInfo(new GroupInfo("d2", 0, "Other", "0000", "1111"));

        dataHelper.SaveDeviceInfo(device("d1", 4));
        assertEquals(4, dataHelper.GetGroup("d1").size());
        // Saving d1 again with count 2 keeps pins 0 and 1 and removes pins 2 and 3.
        dataHelper.SaveDeviceInfo(device("d1", 2));
        assertEquals(new HashSet<>(Arrays.asList(0, 1)), dataHelper.GetGroup("d1").keySet());

        assertEquals(1, dataHelper.DelDeviceInfo(device("d1", 2)));
        Map all = dataHelper.GetAllDevice();
        assertEquals(1, all.size());
        assertTrue(all.containsKey("d2"));
        assertTrue(dataHelper.GetGroup("d1").isEmpty());
        assertEquals(1, dataHelper.GetGroup("d2").size());
    }

    @Test
    public void replaceLengthPadsWithNewNamesAndTrimsTheEnd() {
        LinkNode linkNode = new LinkNode("d1", "k1");
        linkNode.replaceLength(2, "R");
        linkNode.params.names.set(0, "Lamp");
        // Going from the two names Lamp, R2 to four adds R3 and R4, each named by prefix and
        // 1-based position.
        assertEquals(Arrays.asList("Lamp", "R2", "R3", "R4"), linkNode.replaceLength(4, "R").names);
        assertEquals(Arrays.asList("Lamp"), linkNode.replaceLength(1, "R").names);
    }
}
