package com.welritor.rhealth.ui.activity;

import static com.welritor.rhealth.AppTestSupport.advertise;
import static com.welritor.rhealth.AppTestSupport.idle;
import static com.welritor.rhealth.AppTestSupport.idleUntil;
import static com.welritor.rhealth.AppTestSupport.member;
import static com.welritor.rhealth.AppTestSupport.profile;
import static com.welritor.rhealth.AppTestSupport.shown;
import static com.welritor.rhealth.AppTestSupport.views;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.view.View;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.contec.jar.ContecFrame;
import com.welritor.android.ui.Components.Switch;
import com.welritor.ble.device.BleSession;
import com.welritor.rhealth.AppTestSupport;
import com.welritor.rhealth.device.DeviceManager;
import com.welritor.rhealth.library.ui.cell.BTDeviceSwitchCell;
import com.welritor.rhealth.library.ui.components.ValueGridView;
import com.welritor.rhealth.ui.cell.HealthInfoBaseCell;

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.util.ReflectionHelpers;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.PipedInputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Shared by the measuring tests: the member they measure, the serial link of the Contec devices,
 * device searches and what the measuring screens show.
 */
final class MeasureTestSupport {

    private MeasureTestSupport() {
    }

    /**
     * Signs in with the first seeded account, whose own member (when it has none) is 张伟, and
     * makes the member with the given profile current; returns its id.
     */
    static String signInWithMember(String height, String weight, String sex, String birthday) {
        return AppTestSupport.signInWithMember("13800000001", "123456", member("张伟", "0", true, "BIRTHDAY", "1980-01-01"),
                profile(height, weight, sex, birthday));
    }

    /**
     * The device's end of the serial link the app opens next (Robolectric hands out one shared
     * socket): reads the app's commands and writes the device's replies, ContecFrame frames.
     */
    static final class SerialLink {
        private final BluetoothSocket socket;

        SerialLink(BluetoothDevice device) throws IOException {
            ShadowBluetoothDevice.reset();
            socket = device.createRfcommSocketToServiceRecord(BleSession.SPP_UUID);
        }

        /** The id of the next command the app writes. */
        int command() throws IOException, InterruptedException {
            PipedInputStream sink = shadowOf(socket).getOutputStreamSink();
            long end = System.currentTimeMillis() + 10000;
            while (sink.available() == 0) {
                assertTrue("the app sent no command", System.currentTimeMillis() < end);
                Thread.sleep(10);
            }
            DataInputStream in = new DataInputStream(sink);
            while (in.readUnsignedByte() != 0xAA) {
                // skips to a frame's start
            }
            int id = in.readUnsignedByte();
            in.skipBytes(in.readUnsignedShort() + 1);
            return id;
        }

        void reply(int id, int... payload) throws IOException {
            shadowOf(socket).getInputStreamFeeder().write(ContecFrame.build(id, payload));
        }
    }

    /** Hands the result the finished screen set back to the screen that started it. */
    static void returnResult(Activity from, Activity finished) {
        assertTrue(finished.isFinishing());
        shadowOf(from).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        idle();
    }

    /** Sets the screen's number pickers, in order, as a user would scroll them. */
    static void pick(Activity screen, int... values) {
        shown(screen);
        List<NumberPicker> pickers = views(screen.getWindow().getDecorView(), NumberPicker.class);
        for (int i = 0; i < values.length; i++) {
            pickers.get(i).setValue(values[i]);
        }
    }

    /** Waits until the screen's device row shows the device connected. */
    static void awaitConnected(Activity screen) {
        idleUntil(() -> {
            shown(screen);
            return views(screen.getWindow().getDecorView(), Switch.class).get(0).isChecked();
        }, 10000);
    }

    /** Taps the "more" end of the screen's device row. */
    static void tapMore(Activity screen) {
        shown(screen);
        BTDeviceSwitchCell row = views(screen.getWindow().getDecorView(), BTDeviceSwitchCell.class).get(0);
        row.getChildAt(row.getChildCount() - 1).performClick();
        idle();
    }

    /**
     * The search screen's LE scan finds the devices; returns the screen's list once it lists the
     * given number of them.
     */
    static ListView scan(Activity search, int listed, BluetoothDevice... found) {
        idleUntil(() -> !shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty(), 10000);
        for (BluetoothDevice device : found) {
            advertise(device);
        }
        ListView list = views(search.getWindow().getDecorView(), ListView.class).get(0);
        idleUntil(() -> list.getCount() == listed, 10000);
        return list;
    }

    /** Taps the listed row of the item. */
    static void tap(ListView list, Object item) {
        shown((Activity) list.getContext());
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i).equals(item)) {
                list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, i);
                idle();
                return;
            }
        }
        throw new AssertionError(item + " not listed");
    }

    /** Stores the device under the key as the search screens do, and waits for the cache. */
    static void saveDevice(String key, BluetoothDevice device) {
        DeviceManager.getInstance().saveDevice(DeviceManager.getInstance().createDeviceEntity(key, device));
        awaitDevice(key, device);
    }

    /** Waits until the device is the latest one stored under the key. */
    static void awaitDevice(String key, BluetoothDevice device) {
        idleUntil(() -> DeviceManager.getInstance().getLatestDevice(key) != null
                && device.getAddress().equals(DeviceManager.getInstance().getLatestDevice(key).getDeviceAddress()), 10000);
    }

    /** Taps the dashboard card of the type (0 weight, 1 blood pressure, 2 glucose). */
    static void tapCard(MainActivity main, int type) {
        shown(main);
        for (ListView list : views(main.getWindow().getDecorView(), ListView.class)) {
            for (int i = 0; i < list.getChildCount(); i++) {
                View child = list.getChildAt(i);
                if (child instanceof HealthInfoBaseCell && ((HealthInfoBaseCell) child).getType() == type) {
                    int position = list.getFirstVisiblePosition() + i;
                    list.performItemClick(child, position, position);
                    return;
                }
            }
        }
        throw new AssertionError("no card of type " + type);
    }

    /** The value texts of every value grid on the screen, in order. */
    static List<String> gridValues(Activity screen) {
        List<String> out = new ArrayList<>();
        for (ValueGridView grid : views(screen.getWindow().getDecorView(), ValueGridView.class)) {
            List<ValueGridView.Value> values = ReflectionHelpers.getField(grid, "values");
            for (ValueGridView.Value value : values) {
                out.add(value.value.toString());
            }
        }
        return out;
    }
}
