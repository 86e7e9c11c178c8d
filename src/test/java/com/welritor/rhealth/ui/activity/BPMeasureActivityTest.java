/*
 * Drives the blood-pressure screen through its input paths: a BLE cuff sending frames, a serial
 * monitor replaying stored records, values entered by hand, and pairing from the device search.
 * Each path ends with save, which is checked in the member's local rows per key and in the
 * server's data, and for the cuff also in the dashboard's grade text. A member with height,
 * weight, sex and birthday is signed in first. Device fakes come from AppTestSupport and
 * MeasureTestSupport, and leave ends the session after each test.
 */
package com.welritor.rhealth.ui.activity;

import static com.welritor.rhealth.AppTestSupport.*;
import static com.welritor.rhealth.ui.activity.MeasureTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;

import com.welritor.ble.manager.BleManager;
import com.welritor.ble.manager.protocol.BleProtocolParser;
import com.welritor.rhealth.db.entities.HealthInfoEntity;
import com.welritor.rhealth.device.DeviceManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class BPMeasureActivityTest {
    /**
     * Passed as both characteristic arguments of connectGatt for the fake cuff link.
     */
    private static final UUID CHARACTERISTIC = UUID.fromString("00001001-0000-1000-8000-00805f9b34fb");

    @After
    public void leaveTheApp() {
        leave();
    }

    @Test
    public void cuffReadingIsShownSavedForTheMemberSyncedAndGradedOnTheDashboard() throws Exception {
        String member = signInWithMember("170", "65", "1", "1985-06-01");
        BluetoothDevice cuff = device("00:11:22:33:44:01", "Bioland-BPM");
        saveDevice("MEASURE_BP", cuff);
        MainActivity main = open(MainActivity.class);
        tapCard(main, 1);
        BPMeasureActivity screen = follow(main, BPMeasureActivity.class);

        click(screen, "开始测量");
        // Before any GATT connection exists, start measuring only shows a toast asking for a
        // connection.
        assertEquals("请先连接设备", ShadowToast.getTextOfLatestToast());
        BluetoothGattCharacteristic link = connectGatt(cuff, BleManager.SERVICE_UUID, CHARACTERISTIC, CHARACTERISTIC);
        click(screen, "开始测量");
        assertTrue(shown(screen).contains("正在测量..."));
        byte[] badSum = BleProtocolParser.frame(3, 0, 150, 95, 80);
        // Bumping the last byte corrupts the frame, and the grid keeps its placeholders, so a
        // damaged frame must be ignored.
        badSum[badSum.length - 1]++;
        send(cuff, link, badSum);
        assertEquals(Arrays.asList("----", "----", "----"), gridValues(screen));
        send(cuff, link, BleProtocolParser.frame(3, 0, 150, 95, 80));
        assertEquals(Arrays.asList("150", "95", "80"), gridValues(screen));
        assertEquals("测量完毕，请保存数据", ShadowToast.getTextOfLatestToast());

        click(screen, "保存");
        // 150 systolic lies between the 140 and 160 edges graded in HealthIndicatorTest, so the
        // dashboard must show that grade once save finishes.
        idleUntil(() -> screen.isFinishing() && !rows(member, "PULSE").isEmpty()
                && shown(main).toString().contains("血压 一级高血压"), 10000);
        assertEquals("150", rows(member, "SBP").get(0).getValue());
        assertEquals("95", rows(member, "DBP").get(0).getValue());
        // The three values of one reading share one create date.
        assertEquals(rows(member, "SBP").get(0).getCreatedate(), rows(member, "PULSE").get(0).getCreatedate());
        idleUntil(() -> serverHas(member, "PULSE", "80"), 10000);
    }

    @Test
    public void contecMonitorRecordsAreImportedEachWithItsOwnTimeAndNothingNewIsSaid() throws Exception {
        String member = signInWithMember("170", "65", "1", "1985-06-01");
        BluetoothDevice monitor = device("00:11:22:33:44:02", "NIBP03-0001");
        saveDevice("MEASURE_BP", monitor);

        // The screen's commands are read from this link, and it answers them in playRecords.
        SerialLink link = new SerialLink(monitor);
        BPMeasureActivity screen = open(BPMeasureActivity.class);
        click(screen, "手动输入");
        InputValueActivity input = follow(screen, InputValueActivity.class);
        back(input);
        // returnResult hands the input screen's result back by hand, since Robolectric does not
        // deliver activity results on its own.
        returnResult(screen, input);
        // Two records of eleven ints each; the asserts show that the first record's leading 1 and
        // 6 make the systolic 262 (1·256 + 6) with 155 as its mean pressure, and that the second
        // makes 128.
        playRecords(link, 1, 6, 101, 77, 155, 24, 3, 5, 8, 30, 0, 0, 128, 84, 70, 99, 24, 3, 6, 21, 5, 10);
        awaitConnected(screen);
        click(screen, "同步数据");
        // The grid shows only the newer record, while save stores both.
        assertEquals(Arrays.asList("128", "84", "70", "99"), gridValues(screen));
        click(screen, "保存");
        idleUntil(() -> screen.isFinishing() && rows(member, "MBP").size() == 2, 10000);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        List<HealthInfoEntity> sbp = rows(member, "SBP");
        assertEquals("262", sbp.get(0).getValue());
        // Create dates are in seconds, hence the division of the millis by 1000; each record keeps
        // its own time instead of the time of saving.
        assertEquals(format.parse("2024-03-05 08:30").getTime() / 1000, (long) sbp.get(0).getCreatedate());
        assertEquals("128", sbp.get(1).getValue());
        assertEquals(format.parse("2024-03-06 21:05").getTime() / 1000, (long) sbp.get(1).getCreatedate());
        assertEquals("155", rows(member, "MBP").get(0).getValue());
        idleUntil(() -> serverHas(member, "SBP", "262"), 10000);

        SerialLink again = new SerialLink(monitor);
        BPMeasureActivity next = open(BPMeasureActivity.class);
        // An empty record list makes the next sync end with the no-new-data toast.
        playRecords(again);
        awaitConnected(next);
        click(next, "同步数据");
        assertEquals("暂无新数据", ShadowToast.getTextOfLatestToast());
    }

    /** The 08A exchange: handshake, time notice, request, then the stored records. */
    private static void playRecords(SerialLink link, int... records) throws Exception {
        // The command codes 1, 2, 4 and 6 must arrive in exactly this order, and the reply to 4
        // carries the records.
        assertEquals(1, link.command());
        link.reply(72);
        assertEquals(2, link.command());
        link.reply(72);
        assertEquals(4, link.command());
        link.reply(70, records);
        assertEquals(6, link.command());
    }

    @Test
    public void valuesEnteredByHandAreSavedOnlyWithTheSystolicNotBelowTheDiastolic() throws Exception {
        String member = signInWithMember("170", "65", "1", "1985-06-01");
        BPMeasureActivity screen = open(BPMeasureActivity.class);
        // Arguments are systolic, diastolic, pulse, so 80 below 120 must be refused and the screen
        // must stay open.
        enterByHand(screen, 80, 120, 70);
        assertEquals(Arrays.asList("80", "120", "70"), gridValues(screen));
        click(screen, "保存");
        assertEquals("收缩压不能小于舒张压！", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        click(screen, "取消");
        enterByHand(screen, 118, 76, 66);
        click(screen, "保存");
        // Waiting for the pulse row waits for the whole reading, since all three keys are saved
        // together.
        idleUntil(() -> screen.isFinishing() && rows(member, "PULSE").size() == 1, 10000);
        assertEquals("118", rows(member, "SBP").get(0).getValue());
        assertEquals("76", rows(member, "DBP").get(0).getValue());
        assertEquals("66", rows(member, "PULSE").get(0).getValue());
        idleUntil(() -> serverHas(member, "SBP", "118"), 10000);
    }

    private static void enterByHand(BPMeasureActivity screen, int sbp, int dbp, int pulse) {
        click(screen, "手动输入");
        InputValueActivity input = follow(screen, InputValueActivity.class);
        // Picks the three values on the input screen in the same order as the arguments.
        pick(input, sbp, dbp, pulse);
        click(input, "完成");
        returnResult(screen, input);
    }

    @Test
    public void pairingListsOnlyBloodPressureMetersAndTheOpenScreenConnectsToTheOneTapped() throws Exception {
        signInWithMember("170", "65", "1", "1985-06-01");
        BluetoothDevice cuff = device("00:11:22:33:44:03", "Bioland-BPM");
        BPMeasureActivity screen = open(BPMeasureActivity.class);
        tapMore(screen);
        BPBlueToothSearchActivity search = follow(screen, BPBlueToothSearchActivity.class);
        // Four scan results include devices of other kinds; the cuff is tapped among them.
        tap(scan(search, 2, device("00:11:22:33:44:04", "Bioland-BGM"), device("00:11:22:33:44:05", "Speaker"),
                cuff, device("00:11:22:33:44:06", "NIBP03-0002")), cuff);
        // The search screen closing and a GATT connection to the cuff appearing show that the
        // still-open measurement screen connected to it.
        idleUntil(() -> search.isFinishing() && !shadowOf(cuff).getBluetoothGatts().isEmpty(), 10000);
        // The stored device carries a display name for its model, not the advertised name.
        assertEquals("爱奥乐血压计", DeviceManager.getInstance().getLatestDevice("MEASURE_BP").getName());
        connectGatt(cuff, BleManager.SERVICE_UUID, CHARACTERISTIC, CHARACTERISTIC);
        click(screen, "开始测量");
        assertTrue(shown(screen).contains("正在测量..."));
    }
}
