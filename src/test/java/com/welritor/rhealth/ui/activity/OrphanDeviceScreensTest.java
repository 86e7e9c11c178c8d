/*
 * Tests device and knowledge screens reached only when a test opens them directly. A fake scale is
 * advertised to the scale scan, the first-run search and the supported-device list, and the tests
 * follow the screen each tap opens. Two tests drive the Bioland monitor search: one catches the
 * DEVICE_SELECTED notification and waits for the saved MEASURE_BP device. The other starts with
 * Bluetooth off and keeps the activity controller to pause and resume it. The last test checks the
 * knowledge page's URL against the test server. AppTestSupport.leave runs after each test.
 */
package com.welritor.rhealth.ui.activity;

import static com.welritor.rhealth.AppTestSupport.click;
import static com.welritor.rhealth.AppTestSupport.follow;
import static com.welritor.rhealth.AppTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.welritor.android.core.NotificationCenter;
import com.welritor.rhealth.R;
import com.welritor.rhealth.AppTestSupport;
import com.welritor.rhealth.device.DeviceManager;
import com.welritor.rhealth.device.NotificationCenter2;
import com.welritor.rhealth.library.db.entity.DeviceEntity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

/** The device screens nothing in the app opens, and the knowledge pages. */
@RunWith(RobolectricTestRunner.class)
public class OrphanDeviceScreensTest {
    /**
     * A different address from the older weighing tests, shared by every scale test here.
     */
    private static final String SCALE = "C8:FD:19:00:00:02";

    @After
    public void leave() {
        AppTestSupport.leave();
    }

    @Test
    public void scaleScanOpensTheFoundScalesDetailsAndRefreshScansAgain() {
        BluetoothDevice scale = AppTestSupport.device(SCALE, "Drarebex-Fat");
        DeviceControlActivity control = AppTestSupport.open(DeviceControlActivity.class);
        // A scan that ends without a scale says so; the refresh item scans again.
        AppTestSupport.idleFor(5000);
        // Five idle seconds let the first scan end with no result before the refresh item is used.
        assertTrue(AppTestSupport.shown(control).contains(control.getString(R.string.no_device)));
        AppTestSupport.menu(control, 0);
        AppTestSupport.advertise(scale);
        AppTestSupport.layout(control);
        assertTrue(texts(control).toString(), texts(control).containsAll(Arrays.asList("Drarebex-Fat", SCALE)));

        click(control, "Drarebex-Fat");
        // Peeking leaves the started intent queued, so the screen's launch is checked without
        // consuming it.
        Intent details = shadowOf(control).peekNextStartedActivity();
        assertEquals(DeviceInfoActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(SCALE, details.getStringExtra("address"));

        // The refresh item (id 0) runs the screen's own handler: the list empties and a scan runs again.
        AppTestSupport.menu(control, 0);
        AppTestSupport.layout(control);
        // The refresh clears the list first, so the scale is absent until it advertises again.
        assertTrue(!texts(control).contains("Drarebex-Fat"));
        AppTestSupport.advertise(scale);
        AppTestSupport.layout(control);
        assertTrue(texts(control).contains("Drarebex-Fat"));
        // The back button (id -1) closes the screen.
        AppTestSupport.back(control);
        assertTrue(control.isFinishing());
    }

    @Test
    public void scaleDetailsOpenTheHistoryAndTheWeighing() {
        DeviceInfoActivity info = AppTestSupport.open(DeviceInfoActivity.class,
                new Intent().putExtra("name", "Drarebex-Fat").putExtra("address", SCALE));
        AppTestSupport.layout(info);
        assertTrue(texts(info).toString(), texts(info).containsAll(Arrays.asList("Drarebex-Fat", SCALE)));
        click(info, "查看测量记录");
        // Each getNextStartedActivity call removes the intent it returns, so the second tap's
        // check sees only its own launch.
        assertEquals(ShowWeightHistoryActivity.class.getName(),
                shadowOf(info).getNextStartedActivity().getComponent().getClassName());
        click(info, "立即测量");
        assertEquals(TWeightActivity.class.getName(),
                shadowOf(info).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void supportedDeviceListOpensTheScaleSearch() {
        DeviceListActivity list = AppTestSupport.open(DeviceListActivity.class);
        AppTestSupport.layout(list);
        // Both the category and the scale's display name must be listed before the tap on 智能体脂秤.
        assertTrue(texts(list).toString(), texts(list).containsAll(Arrays.asList("体脂秤", "智能体脂秤")));
        click(list, "智能体脂秤");
        // Fails unless the tap started the scale search, which is then opened.
        follow(list, BlueToothConnectActivity.class);
    }

    @Test
    public void firstRunSearchFindsAScaleAndPickingItOpensTheApp() {
        BluetoothDevice scale = AppTestSupport.device(SCALE, "Drarebex-Fat");
        DeviceListSearchActivity search = AppTestSupport.open(DeviceListSearchActivity.class);
        AppTestSupport.layout(search);
        assertTrue(texts(search).toString(), texts(search).containsAll(Arrays.asList("设备列表", "未发现设备")));
        ListView rows = AppTestSupport.views(search.getWindow().getDecorView(), ListView.class).get(0);
        // The search row starts the scan; the scale is advertised after it so the running scan
        // finds it.
        AppTestSupport.find(rows, "搜索设备").performClick();
        AppTestSupport.advertise(scale);
        AppTestSupport.layout(search);
        // A view the list recycles from the search row, bound to the scale, does not search again.
        View searchRow = rows.getAdapter().getView(1, null, rows);
        AppTestSupport.find(rows.getAdapter().getView(2, searchRow, rows), "Drarebex-Fat").performClick();

        click(search, "Drarebex-Fat");
        // Picking a scale stores "1" under the intro key, and the intro counts as completed.
        assertEquals("1", search.getSharedPreferences(IntroActivity.INTRO_PREFS_NAME, Context.MODE_PRIVATE)
                .getString(IntroActivity.INTRO_COMPLETED_KEY, null));
        assertEquals(MainActivity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
        assertTrue(search.isFinishing());
    }

    @Test
    public void biolandScanSavesThePickedMonitorForBloodPressure() {
        AppTestSupport.signInSecondAccount("1", "170", "1985-01-01");
        // The system feature is set to report Bluetooth LE, so the Bioland screen can run its
        // scan.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothDevice monitor = AppTestSupport.device("00:15:83:00:00:03", "Bioland-BPM");
        // A one-element array holds the notification's first argument, because the lambda can only
        // capture an effectively final variable.
        Object[] selected = new Object[1];
        NotificationCenter.NotificationCenterDelegate observer = (id, args) -> selected[0] = args[0];
        NotificationCenter2.getInstance().addObserver(observer, NotificationCenter2.DEVICE_SELECTED);
        BiolandConnectActivity search = AppTestSupport.open(BiolandConnectActivity.class);
        AppTestSupport.advertise(monitor);
        AppTestSupport.layout(search);

        click(search, "爱奥乐血压计");
        // The observer is removed before the assertions, so a failure does not leave it registered
        // for later tests.
        NotificationCenter2.getInstance().removeObserver(observer, NotificationCenter2.DEVICE_SELECTED);
        assertTrue(search.isFinishing());
        assertEquals(monitor, selected[0]);
        // The device is saved asynchronously; waiting keeps getLatestDevice from returning null or
        // an older device.
        MeasureTestSupport.awaitDevice("MEASURE_BP", monitor);
        DeviceEntity saved = DeviceManager.getInstance().getLatestDevice("MEASURE_BP");
        assertEquals("Bioland-BPM", saved.getDeviceName());
    }

    @Test
    public void biolandScanStartsOnceBluetoothIsOnAndRunsItsFullTimeAfterReturning() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothDevice monitor = AppTestSupport.device("00:15:83:00:00:04", "Bioland-BPM");
        // Bluetooth is off, and the phone keeps no LE scanning on without it.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBleScanAlwaysAvailable(false);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        // Built through a kept controller rather than opened, so the test can pause, resume and
        // finally destroy it.
        ActivityController<BiolandConnectActivity> controller = Robolectric.buildActivity(BiolandConnectActivity.class).setup();
        // The screen turns Bluetooth on, and the system reports it on.
        AppTestSupport.idleUntil(() -> BluetoothAdapter.getDefaultAdapter().isEnabled(), 5000);
        // The state change is broadcast by hand, so the screen hears that Bluetooth is now on and
        // starts its scan.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        AppTestSupport.idle();
        AppTestSupport.advertise(monitor);
        assertTrue(AppTestSupport.shown(controller.get()).contains("爱奥乐血压计"));

        // Leaving for a moment ten seconds in and coming back scans for another 20 seconds.
        AppTestSupport.idleFor(10000);
        controller.pause().resume();
        // Fifteen seconds after resuming is still inside the renewed window, so a fresh
        // advertisement must still be listed.
        AppTestSupport.idleFor(15000);
        AppTestSupport.advertise(monitor);
        assertTrue(AppTestSupport.shown(controller.get()).contains("爱奥乐血压计"));
        // The screen was built by the test's own controller, so the test runs the rest of its
        // lifecycle itself.
        controller.pause().stop().destroy();
    }

    @Test
    public void knowledgePagesComeFromTheDocSetting() {
        String base = AppTestSupport.server().getBaseUrl();
        HealthKnowledgeActivity knowledge = AppTestSupport.open(HealthKnowledgeActivity.class);
        WebView web = AppTestSupport.views(knowledge.getWindow().getDecorView(), WebView.class).get(0);
        // The page URL is built from the test server's base URL plus the doc path, so it follows
        // whichever server the test runs.
        assertEquals(base + "doc/v1/user?p=0", shadowOf(web).getLastLoadedUrl());
        AppTestSupport.back(knowledge);
        assertTrue(knowledge.isFinishing());
    }
}
