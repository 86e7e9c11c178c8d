/*
 * Covers the weighing screen, both with a Bluetooth scale driven by the test over a GATT link and
 * with the ruler dragged by hand. signInWithMember sets the member's height, weight and birth
 * date, and the screen sends this profile to the scale when it connects. Scale frames then move
 * the ruler and fill the body-composition values, and 保存 writes one row per measure type, which
 * rows and serverHas read back. The private helpers read the ruler's value after its animation,
 * record the numbers it draws and play a slow drag. leave in @After resets the app between tests.
 */
package com.welritor.rhealth.ui.activity;

import static com.welritor.rhealth.AppTestSupport.*;
import static com.welritor.rhealth.ui.activity.MeasureTestSupport.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.welritor.rhealth.R;
import com.welritor.rhealth.device.DeviceManager;
import com.welritor.rhealth.ui.components.WeightRulerBar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WeightMeasureActivityTest {
    @After
    public void leaveTheApp() {
        leave();
    }

    @Test
    public void scaleGetsTheProfileMovesTheRulerFillsTheCompositionAndTheReadingIsSaved() {
        // The member is 165 cm and born in 1990; the profile frame and the BMI below depend on
        // both.
        String member = signInWithMember("165", "60", "0", "1990-02-01");
        BluetoothDevice scale = device("00:11:22:33:66:01", "Drarebex-Fat");
        // Saving the scale as the weight device lets the screen connect to it as soon as it opens.
        saveDevice("MEASURE_WEIGHT", scale);
        MainActivity main = open(MainActivity.class);
        tapCard(main, 0);
        WeightMeasureActivity screen = follow(main, WeightMeasureActivity.class);
        // Waits until the screen has opened a GATT connection, which the test then completes with
        // the service and its two characteristics.
        idleUntil(() -> !shadowOf(scale).getBluetoothGatts().isEmpty(), 10000);
        BluetoothGattCharacteristic link = connectGatt(scale, SERVICE, NOTIFY, WRITE);
        // Age is the current year minus 1990, with no check of month or day.
        int age = Calendar.getInstance().get(Calendar.YEAR) - 1990;
        // The first write must be the profile frame: type 0x10 with height 165 and that age.
        assertArrayEquals(scaleFrame(0x10, 165, age, 0, 1), shadowOf(lastGatt(scale)).getLatestWrittenBytes());

        // A weight of 564 split into high and low bytes (2, 52); the ruler reads it in tenths, so
        // it shows 56.40 kg.
        send(scale, link, scaleFrame(0, 564 >> 8, 564 & 0xFF));
        assertEquals("56.40", String.format("%.2f", ruler(screen)));
        // A full reading: 836 is 83.6 kg, 215 is 21.5 fat, 552 is 55.2, 318 sent as bytes 1 and 62
        // is 31.8, 29 is 2.9, and 1520 arrives whole.
        send(scale, link, scaleFrame(1, 1, 836 >> 8, 836 & 0xFF, 0, 215, 552 >> 8, 552 & 0xFF, 1, 318 - 256, 0, 29,
                1520 >> 8, 1520 & 0xFF));
        assertEquals("83.60", String.format("%.2f", ruler(screen)));
        List<String> texts = shown(screen);
        // 30.71 is the BMI of 83.6 kg at 1.65 m: 83.6 / 2.7225 is 30.707.
        for (String value : new String[]{"30.71", "21.5", "55.2", "31.8", "2.9", "1520"}) {
            assertTrue(value + " not in " + texts, texts.toString().contains(value));
        }

        click(screen, "保存");
        // Saving is done once the screen has finished, one BMI row exists and the dashboard shows
        // 83.6.
        idleUntil(() -> screen.isFinishing() && rows(member, "BMI").size() == 1
                && shown(main).toString().contains("83.6"), 10000);
        assertEquals("83.6", rows(member, "WEIGHT").get(0).getValue());
        assertEquals("21.5", rows(member, "FAT").get(0).getValue());
        // Calories are stored as a float string, so 1520 becomes 1520.0.
        assertEquals("1520.0", rows(member, "CALORIE").get(0).getValue());
        // Reaching the backend takes longer than the local save, so the fat row there has its own
        // wait.
        idleUntil(() -> serverHas(member, "FAT", "21.5"), 10000);
    }

    @Test
    public void weightSetByHandOnTheRulerIsSavedButNotAtZero() {
        String member = signInWithMember("180", "81", "1", "1975-07-01");
        // No scale is saved here, so the ruler starts at the member's profile weight, 81.
        WeightMeasureActivity screen = open(WeightMeasureActivity.class);
        assertEquals("81.00", String.format("%.2f", ruler(screen)));
        // A long drag to the right runs the ruler down past its lowest mark, and it stops at 0.
        drag(screen, 20000);
        assertEquals(0f, ruler(screen), 0f);
        assertTrue(marks(screen).toString(), marks(screen).containsAll(Arrays.asList("0", "1")));
        click(screen, "保存");
        // Saving at 0 is refused with the save_tip message, and the screen stays open.
        assertEquals(screen.getString(R.string.save_tip), ShadowToast.getTextOfLatestToast());

        // A short drag to the left raises the weight above 0, to whatever mark the ruler settles
        // on.
        drag(screen, -300);
        float weight = ruler(screen);
        assertTrue(weight > 0);
        click(screen, "保存");
        idleUntil(() -> screen.isFinishing() && rows(member, "BMI").size() == 1, 10000);
        // The stored weight is rounded, so it may differ from the ruler by just under 0.006.
        assertEquals(weight, Float.parseFloat(rows(member, "WEIGHT").get(0).getValue()), 0.006f);
        // BMI is weight over the square of height in metres; for 180 cm that is weight / 3.24, so
        // 81 kg would give 25.0.
        assertEquals(weight / (180 * 180) * 10000, Float.parseFloat(rows(member, "BMI").get(0).getValue()), 0.01f);
        // A weight set by hand carries no body fat, so no FAT row is written.
        assertTrue(rows(member, "FAT").isEmpty());
    }

    @Test
    public void pairingListsOnlyTheScaleAndTheOpenScreenSendsItTheProfile() {
        signInWithMember("165", "60", "0", "1990-02-01");
        BluetoothDevice scale = device("00:11:22:33:66:02", "Drarebex-Fat");
        WeightMeasureActivity screen = open(WeightMeasureActivity.class);
        tapMore(screen);
        WeightBlueToothSearchActivity search = follow(screen, WeightBlueToothSearchActivity.class);
        // Of the three advertised devices only the scale should be offered for pairing, and it is
        // tapped.
        tap(scan(search, 1, device("00:11:22:33:66:03", "Bioland-BPM"), scale,
                device("00:11:22:33:66:04", "CMS50D-01")), scale);
        idleUntil(() -> search.isFinishing() && !shadowOf(scale).getBluetoothGatts().isEmpty(), 10000);
        // Once paired, the scale is stored as the weight device under the app's device_name
        // string, not its advertised name.
        assertEquals(screen.getString(R.string.device_name), DeviceManager.getInstance().getLatestDevice("MEASURE_WEIGHT").getName());
        connectGatt(scale, SERVICE, NOTIFY, WRITE);
        // Completing the GATT connection must lead the open screen to write to the scale.
        idleUntil(() -> shadowOf(lastGatt(scale)).getLatestWrittenBytes() != null, 10000);
    }

    @Test
    public void helpPageExplainsTheScalesSymbols() {
        signInWithMember("165", "60", "0", "1990-02-01");
        WeightMeasureActivity screen = open(WeightMeasureActivity.class);
        // Menu item 0 opens the help page about the scale's symbols.
        menu(screen, 0);
        List<String> help = shown(follow(screen, WeightHelpInfoActivity.class));
        assertTrue(help.toString(), help.containsAll(Arrays.asList("测量须知", "低电量提示", "超载提示", "重测")));
    }

    /** The weight the ruler shows once its animations have run. */
    private static float ruler(WeightMeasureActivity screen) {
        // Two seconds of idle time let the ruler's move animation finish before its value is read.
        idleFor(2000);
        shown(screen);
        return views(screen.getWindow().getDecorView(), WeightRulerBar.class).get(0).getValue();
    }

    /** The whole numbers under the ruler's marks as it draws them now. */
    private static List<String> marks(WeightMeasureActivity screen) {
        List<String> marks = new ArrayList<>();
        // A Canvas that records each text passed to drawText instead of drawing it, so the ruler's
        // mark labels can be listed.
        views(screen.getWindow().getDecorView(), WeightRulerBar.class).get(0).draw(new Canvas() {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                marks.add(text);
            }
        });
        return marks;
    }

    /** Drags a finger across the ruler by dx pixels (to the right for a positive dx). */
    private static void drag(WeightMeasureActivity screen, int dx) {
        WeightRulerBar bar = views(screen.getWindow().getDecorView(), WeightRulerBar.class).get(0);
        long down = SystemClock.uptimeMillis();
        // Starts near the left for a rightward drag and further right for a leftward one, so the
        // finger lands on the bar.
        int x = dx > 0 ? 100 : 600;
        bar.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, 50, 0));
        // Ten moves, each a tenth of dx and 10 ms apart, so the ruler sees a steady drag.
        for (int step = 1; step <= 10; step++) {
            bar.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 10, MotionEvent.ACTION_MOVE,
                    x + dx * step / 10f, 50, 0));
        }
        // the finger rests before it lifts, so the ruler is not flung
        bar.dispatchTouchEvent(MotionEvent.obtain(down, down + 1000, MotionEvent.ACTION_MOVE, x + dx, 50, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(down, down + 1000, MotionEvent.ACTION_UP, x + dx, 50, 0));
    }
}
