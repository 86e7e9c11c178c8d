/*
 * Opens each developer screen with Robolectric and checks its main job. The Contec test and BLE
 * discovery screens connect to an advertised monitor over an RFCOMM socket, while the view and
 * date test screens show their preset widgets. In the socket tests, read waits on the main looper
 * until the app has written the handshake bytes to the socket. contecFrame builds input for the
 * socket's feeder so the app can parse a stored reading. The Contec test also checks that pausing
 * the screen hides its scanning dialog.
 */
package com.welritor.rhealth.ui.test;

import static com.welritor.rhealth.AppTestSupport.texts;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;

import com.welritor.ble.data.PropertyBag;
import com.welritor.ble.device.BleSession;
import com.welritor.rhealth.AppTestSupport;
import com.welritor.rhealth.R;
import com.welritor.rhealth.library.ui.cell.HealthNumberInputCell;
import com.welritor.rhealth.library.ui.components.DatePicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** The developer screens behind the first-launch menu. */
@RunWith(RobolectricTestRunner.class)
public class DeveloperScreensTest {
    /**
     * The bytes the app must write first after connecting to a monitor; both socket tests compare
     * against them.
     */
    private static final byte[] HANDSHAKE = {(byte) 0xAA, 0x01, 0, 0, 0x01};

    @Test
    public void contecTestTakesTheStoredReadingsOfThePickedMonitor() throws Exception {
        // Coarse location is granted before the scan button is pressed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        BluetoothDevice monitor = AppTestSupport.device("00:0E:0E:00:00:04", "NIBP03-0001");
        ActivityController<ContecTestActivity> screen = Robolectric.buildActivity(ContecTestActivity.class).setup();
        ContecTestActivity contec = screen.get();
        contec.findViewById(R.id.scan_device).performClick();
        AppTestSupport.idle();
        Dialog scanning = ShadowDialog.getLatestDialog();
        assertTrue(scanning.isShowing());
        // The monitor is advertised only after the scanning dialog is up, so the running scan
        // finds it.
        AppTestSupport.advertise(monitor);

        contec.findViewById(R.id.show_devices).performClick();
        AppTestSupport.idle();
        // The found-device list has the monitor first; clicking it starts the connection.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // Two seconds let the connection open and the handshake be written.
        AppTestSupport.idleFor(2000);
        BluetoothSocket socket = monitor.createRfcommSocketToServiceRecord(BleSession.SPP_UUID);
        assertArrayEquals(HANDSHAKE, read(shadowOf(socket).getOutputStreamSink(), HANDSHAKE.length));

        // One stored reading (sysHi sysLo dia pulse mean yy month day hour minute second):
        // 128/84 mmHg, pulse 72, mean 99, taken 2024-03-02 09:15:00.
        shadowOf(socket).getInputStreamFeeder().write(contecFrame(0x46, 0, 128, 84, 72, 99, 24, 3, 2, 9, 15, 0));
        // Parsing runs on input from the feeder, so the test waits until the store holds a record.
        AppTestSupport.idleUntil(() -> !contec.deviceStore.getRecords().isEmpty(), 10000);
        PropertyBag reading = contec.deviceStore.getRecords().get(0);
        // Values come back as decimal strings, and the time comes back as its fields without zero
        // padding.
        assertEquals(Arrays.asList("128", "84", "72", "99", "2024-3-2 9:15:0"), Arrays.asList(reading.get("SBP"),
                reading.get("DBP"), reading.get("PULSE"), reading.get("MBP"), reading.getValue()));
        // Closing the feeder ends the input before the screen is paused and destroyed.
        shadowOf(socket).getInputStreamFeeder().close();
        screen.pause();
        // Pausing the screen must have dismissed the scanning dialog.
        assertTrue(!scanning.isShowing());
        screen.destroy();
    }

    @Test
    public void discoveryConnectsThePickedDeviceThroughItsSession() throws Exception {
        BluetoothDevice monitor = AppTestSupport.device("00:0E:0E:00:00:05", "NIBP03-0002");
        ActivityController<BLEDeviceDiscoveryActivity> screen = Robolectric.buildActivity(BLEDeviceDiscoveryActivity.class).setup();
        AppTestSupport.advertise(monitor);
        RecyclerView list = AppTestSupport.views(screen.get().getWindow().getDecorView(), RecyclerView.class).get(0);
        // Rows appear as advertisements arrive; exactly one row means the monitor was listed once.
        AppTestSupport.idleUntil(() -> list.getAdapter().getItemCount() == 1, 10000);

        // The row is built with view type 0 and bound by hand so its texts can be read and it can
        // be clicked.
        RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(row, 0);
        // A row shows the device name, then its address.
        assertEquals(Arrays.asList("NIBP03-0002", "00:0E:0E:00:00:05"), texts(row.itemView));
        row.itemView.performClick();
        BluetoothSocket socket = monitor.createRfcommSocketToServiceRecord(BleSession.SPP_UUID);
        assertArrayEquals(HANDSHAKE, read(shadowOf(socket).getOutputStreamSink(), HANDSHAKE.length));
        screen.pause().destroy();
    }

    @Test
    public void viewTestShowsTheThreePressureInputs() {
        ViewTextActivity view = Robolectric.buildActivity(ViewTextActivity.class).setup().get();
        assertTrue(texts(view).toString(), texts(view).containsAll(Arrays.asList("高压", "低压", "心率", "mmHg", "次/分钟")));
        List<HealthNumberInputCell> inputs = AppTestSupport.views(view.getWindow().getDecorView(), HealthNumberInputCell.class);
        // The three inputs start at 120, 70 and 80, in the order of their labels.
        assertEquals(Arrays.asList(120, 70, 80),
                Arrays.asList(inputs.get(0).getValue(), inputs.get(1).getValue(), inputs.get(2).getValue()));
    }

    @Test
    public void testScreenOpensTheDatePickerDialogOnToday() {
        TestActivity test = Robolectric.buildActivity(TestActivity.class).setup().get();
        Calendar today = Calendar.getInstance();
        DatePicker picker = AppTestSupport.views(test.getWindow().getDecorView(), DatePicker.class).get(0);
        // Calendar months start at 0, and the picker is compared on that same scale.
        assertEquals(Arrays.asList(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH)),
                Arrays.asList(picker.getYear(), picker.getMonth(), picker.getDayOfMonth()));

        // The first Button on the screen opens the date dialog.
        AppTestSupport.views(test.getWindow().getDecorView(), Button.class).get(0).performClick();
        AppTestSupport.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        DatePicker inDialog = AppTestSupport.views(dialog.getWindow().getDecorView(), DatePicker.class).get(0);
        assertEquals(today.get(Calendar.DAY_OF_MONTH), inDialog.getDayOfMonth());
    }

    /** Reads what the app wrote to the device, waiting for it on the main looper. */
    private static byte[] read(InputStream sink, int count) throws Exception {
        AppTestSupport.idleUntil(() -> {
            try {
                // available() is polled because the sink fills only as the app writes; an
                // IOException fails the test at once.
                return sink.available() >= count;
            } catch (java.io.IOException e) {
                throw new AssertionError(e);
            }
        }, 10000);
        byte[] out = new byte[count];
        // The wait has made count bytes available, so one read must return all of them or the
        // assertion fails.
        assertEquals(count, sink.read(out));
        return out;
    }

    /** A Contec frame 0xAA id lenHi lenLo payload sum. */
    private static byte[] contecFrame(int id, int... values) {
        // Four header bytes and a trailing sum surround the payload. The length high byte stays 0,
        // so only lengths below 256 are encoded, and the sum of id, length and payload keeps its
        // low byte. For the reading above, 11 values make a 16-byte frame, and 70 + 11 + 436 = 517
        // is stored as 5.
        byte[] frame = new byte[values.length + 5];
        frame[0] = (byte) 0xAA;
        frame[1] = (byte) id;
        frame[3] = (byte) values.length;
        int sum = id + values.length;
        for (int i = 0; i < values.length; i++) {
            frame[4 + i] = (byte) values[i];
            sum += values[i] & 0xFF;
        }
        frame[frame.length - 1] = (byte) sum;
        return frame;
    }
}
