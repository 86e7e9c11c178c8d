/*
 * Tests the screen that lists saved monitors and searches for new ones, using a minimal subclass
 * of the base activity. A monitor is saved under MEASURE_BP before the screen opens, so it appears
 * in the list. Tapping the search row, then advertising a second monitor, adds it to the list.
 * Once a device is found, the row's text changes to offer a new search.
 */
package com.welritor.rhealth.ui.activity;

import static com.welritor.rhealth.AppTestSupport.shown;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothDevice;

import com.welritor.rhealth.AppTestSupport;
import com.welritor.rhealth.ui.activity.base.MeasureDeviceChooseActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The list of saved monitors with its search for new ones. */
@RunWith(RobolectricTestRunner.class)
public class MeasureDeviceChooseActivityTest {
    /** The choice as a blood-pressure screen would make it: the base holds all of its logic. */
    public static class MonitorChoiceActivity extends MeasureDeviceChooseActivity {
        @Override
        protected String checkBluetoothEnabled() {
            // The returned key matches the one the test saves its monitor under, so the saved list
            // includes it.
            return "MEASURE_BP";
        }

        @Override
        protected void showError(String errorMessage) {
        }

        @Override
        protected void onScanningChanged(boolean scanning) {
        }

        @Override
        protected void onScanFinished() {
        }
    }

    @After
    public void leave() {
        AppTestSupport.leave();
    }

    @Test
    public void theSearchRowUnderTheSavedMonitorsListsTheMonitorsNearby() {
        AppTestSupport.signInSecondAccount("1", "170", "1985-01-01");
        // Saved before the screen opens, so the monitor is listed on first load rather than found
        // by the search.
        MeasureTestSupport.saveDevice("MEASURE_BP", AppTestSupport.device("00:15:83:00:00:05", "Bioland-BPM"));
        BluetoothDevice nearby = AppTestSupport.device("00:15:83:00:00:06", "Bioland-BPM");
        MonitorChoiceActivity choice = AppTestSupport.open(MonitorChoiceActivity.class);
        AppTestSupport.idleUntil(() -> shown(choice).contains("点击搜索新设备..."), 5000);
        assertTrue(shown(choice).contains("00:15:83:00:00:05"));

        // The search starts only on this tap; the nearby monitor is advertised after it so the
        // running scan picks it up.
        AppTestSupport.click(choice, "点击搜索新设备...");
        AppTestSupport.advertise(nearby);
        AppTestSupport.idleUntil(() -> shown(choice).contains("00:15:83:00:00:06"), 5000);
        assertTrue(shown(choice).contains("重新搜索新设备..."));
    }
}
