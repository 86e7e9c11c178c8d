/*
 * Tests the glucose measure screen. A reading arrives from a meter over a simulated GATT link,
 * from a meter over a simulated serial link, or by hand, and a pairing test checks the search
 * screen. Each reading test signs in a member, drives the screen through "同步数据" or hand entry,
 * then saves. It checks the two-value grid, the stored GLU rows and, in two tests, the server
 * copy.
 */
package com.welritor.rhealth.ui.activity;

import static com.welritor.rhealth.AppTestSupport.*;
import static com.welritor.rhealth.ui.activity.MeasureTestSupport.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;

import com.welritor.ble.manager.BleManager;
import com.welritor.ble.manager.protocol.BleProtocolParser;
import com.welritor.rhealth.device.DeviceManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class GluMeasureActivityTest {
    /**
     * The characteristic under BleManager.SERVICE_UUID on which the simulated meter link is built.
     */
    private static final UUID CHARACTERISTIC = UUID.fromString("00001001-0000-1000-8000-00805f9b34fb");

    @After
    public void leaveTheApp() {
        leave();
    }

    @Test
    public void bleMeterReadingIsShownInBothUnitsSavedSyncedAndGradedOnTheDashboard() {
        String member = signInWithMember("160", "55", "0", "1990-02-01");
        BluetoothDevice meter = device("00:11:22:33:55:01", "Bioland-BGM");
        saveDevice("MEASURE_GLU", meter);
        MainActivity main = open(MainActivity.class);
        // This tapCard comes from MeasureTestSupport. Tapping the empty glucose card of today
        // starts GluMeasureActivity, which follow() opens.
        tapCard(main, 2);
        GluMeasureActivity screen = follow(main, GluMeasureActivity.class);
        BluetoothGattCharacteristic link = connectGatt(meter, BleManager.SERVICE_UUID, CHARACTERISTIC, CHARACTERISTIC);

        click(screen, "同步数据");
        // "同步数据" must write exactly the frame for command 2 to the meter's GATT.
        assertArrayEquals(BleProtocolParser.frame(2), shadowOf(lastGatt(meter)).getLatestWrittenBytes());
        byte[] badSum = BleProtocolParser.frame(3, 0, 68);
        // Changing the last byte spoils the frame. The screen must ignore it and keep the
        // placeholders "----".
        badSum[badSum.length - 1]++;
        send(meter, link, badSum);
        assertEquals(Arrays.asList("----", "----"), gridValues(screen));
        send(meter, link, BleProtocolParser.frame(3, 0, 68));
        // The second grid value is the first times 18: 6.8 × 18 = 122.4.
        assertEquals(Arrays.asList("6.8", "122.4"), gridValues(screen));

        click(screen, "保存");
        // Saving must close the screen, store one GLU row and grade the dashboard card. The wait
        // covers all three, bounded by 10000.
        idleUntil(() -> screen.isFinishing() && rows(member, "GLU").size() == 1
                && shown(main).toString().contains("血糖 高血糖"), 10000);
        assertEquals("6.8", rows(member, "GLU").get(0).getValue());
        idleUntil(() -> serverHas(member, "GLU", "6.8"), 10000);
    }

    @Test
    public void contecMeterReadingIsImportedAndSaved() throws Exception {
        String member = signInWithMember("160", "55", "0", "1990-02-01");
        BluetoothDevice meter = device("00:11:22:33:55:02", "CMSSXT-0001");
        saveDevice("MEASURE_GLU", meter);
        SerialLink link = new SerialLink(meter);
        GluMeasureActivity screen = open(GluMeasureActivity.class);
        // The screen sends commands 1 to 4 in turn, each only after the reply to the one before,
        // so every reply must come after its command is checked.
        assertEquals(1, link.command());
        link.reply(8);
        assertEquals(2, link.command());
        link.reply(9);
        assertEquals(3, link.command());
        link.reply(3);
        assertEquals(4, link.command());
        link.reply(1, 0, 72, 3, 5, 7, 45);
        // Sync is only tapped once the screen reports the meter connected.
        awaitConnected(screen);
        click(screen, "同步数据");
        // 7.2 × 18 = 129.6, the same two-unit grid as for the GATT meter.
        assertEquals(Arrays.asList("7.2", "129.6"), gridValues(screen));
        click(screen, "保存");
        idleUntil(() -> screen.isFinishing() && rows(member, "GLU").size() == 1, 10000);
        assertEquals("7.2", rows(member, "GLU").get(0).getValue());
    }

    @Test
    public void valueEnteredByHandIsSaved() {
        String member = signInWithMember("160", "55", "0", "1990-02-01");
        GluMeasureActivity screen = open(GluMeasureActivity.class);
        click(screen, "手动输入");
        GluInputValueActivity input = follow(screen, GluInputValueActivity.class);
        pick(input, 36);
        click(input, "完成");
        // Delivers the hand-entry screen's result to the measure screen, since Robolectric does
        // not route it.
        returnResult(screen, input);
        // 5.6 × 18 = 100.8.
        assertEquals(Arrays.asList("5.6", "100.8"), gridValues(screen));
        click(screen, "保存");
        idleUntil(() -> screen.isFinishing() && rows(member, "GLU").size() == 1, 10000);
        assertEquals("5.6", rows(member, "GLU").get(0).getValue());
        idleUntil(() -> serverHas(member, "GLU", "5.6"), 10000);
    }

    @Test
    public void pairingListsOnlyGlucoseMetersAndSavesTheOneTapped() {
        signInWithMember("160", "55", "0", "1990-02-01");
        BluetoothDevice meter = device("00:11:22:33:55:03", "Bioland-BGM");
        GluMeasureActivity screen = open(GluMeasureActivity.class);
        tapMore(screen);
        GLUBlueToothSearchActivity search = follow(screen, GLUBlueToothSearchActivity.class);
        // The scan offers meters of other kinds and a second glucose meter. Only the first meter
        // is tapped.
        tap(scan(search, 2, device("00:11:22:33:55:04", "Bioland-BPM"), meter,
                device("00:11:22:33:55:05", "CMSSXT-0002"), device("00:11:22:33:55:06", "Drarebex-Fat")), meter);
        // Pairing must close the search screen and open a GATT connection to the tapped meter.
        idleUntil(() -> search.isFinishing() && !shadowOf(meter).getBluetoothGatts().isEmpty(), 10000);
        assertEquals("爱奥乐血糖仪", DeviceManager.getInstance().getLatestDevice("MEASURE_GLU").getName());
    }
}
