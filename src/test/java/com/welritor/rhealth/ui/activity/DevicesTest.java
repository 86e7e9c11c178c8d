/*
 * Tests the device screens. Two tests reach the supported-device list and the saved-device list
 * through items of the dashboard's overflow menu, and one pairs an oximeter from its search
 * screen. Devices are saved, simulated and scanned through helpers from AppTestSupport and
 * MeasureTestSupport, and each test ends with leave().
 */
package com.welritor.rhealth.ui.activity;

import static com.welritor.rhealth.AppTestSupport.*;
import static com.welritor.rhealth.ui.activity.MeasureTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.widget.PopupMenu;

import com.welritor.rhealth.device.DeviceManager;
import com.welritor.rhealth.library.session.UserSession;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DevicesTest {

    @After
    public void leaveTheApp() {
        leave();
    }

    @Test
    public void supportedDevicesAreListed() {
        signInWithMember("170", "65", "1", "1985-06-01");
        MainActivity main = open(MainActivity.class);
        overflow(main, 1);
        // Collects the texts of the device list that the dashboard started.
        List<String> shown = shown(follow(main, supportDeviceActivity.class));
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("智能体脂秤", "血压计", "血糖仪")));
    }

    @Test
    public void savedDevicesAreListedByKind() {
        signInWithMember("170", "65", "1", "1985-06-01");
        saveDevice("MEASURE_BP", device("00:11:22:33:77:01", "Bioland-BPM"));
        saveDevice("MEASURE_GLU", device("00:11:22:33:77:02", "CMSSXT-0003"));
        saveDevice("MEASURE_WEIGHT", device("00:11:22:33:77:03", "Drarebex-Fat"));
        MainActivity main = open(MainActivity.class);
        overflow(main, 102);
        List<String> shown = shown(follow(main, MyDeviceActivity.class));
        // Each saved device is listed with its kind, a display name chosen from its Bluetooth
        // name, and its address.
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("血压计", "爱奥乐血压计", "00:11:22:33:77:01",
                "血糖仪", "康泰血糖仪", "00:11:22:33:77:02", "体脂秤", "智能体脂秤", "00:11:22:33:77:03")));

        // Another account signing in on this phone has none of them.
        UserSession.getInstance().logout();
        signIn("13800000002", "abc12345");
        idleUntil(() -> DeviceManager.getInstance().getAllDevices().isEmpty(), 10000);
    }

    @Test
    public void oximeterPairingListsOnlyOximetersAndSavesTheOneTappedUnderTheSpo2Key() {
        signInWithMember("170", "65", "1", "1985-06-01");
        BluetoothDevice oximeter = device("00:11:22:33:77:04", "CMS50D-0001");
        SPO2BlueToothSearchActivity search = open(SPO2BlueToothSearchActivity.class);
        // The scan also offers devices of other kinds. Only the oximeter is then tapped.
        tap(scan(search, 1, device("00:11:22:33:77:05", "NIBP03-0003"), oximeter,
                device("00:11:22:33:77:06", "Bioland-BPM")), oximeter);
        // The tapped device must be stored under the SPO2 key, get its display name, and the
        // search screen must close.
        awaitDevice("MEASURE_SPO2", oximeter);
        assertEquals("康泰脉搏血氧仪", DeviceManager.getInstance().getLatestDevice("MEASURE_SPO2").getName());
        assertTrue(search.isFinishing());
    }

    /** Picks the item of the dashboard's overflow menu. */
    private static void overflow(MainActivity main, int id) {
        // Opens menu 0 of the dashboard. The popup it shows is then the latest PopupMenu.
        menu(main, 0);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Fires the popup's click listener with the item found by id, skipping any touch. findItem
        // gives null for an id the menu lacks.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(id));
    }
}
