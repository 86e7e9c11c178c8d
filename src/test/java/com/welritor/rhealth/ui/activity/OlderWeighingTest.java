/*
 * Tests the older weighing chain, from the scale search through weighing to history and charts.
 * One test signs in a 175 cm man born in 1980 and feeds a frame over a fake GATT link. It checks
 * the grades shown and the rows saved for that member. The history and chart tests skip the scale
 * and store one WeightRecord through HealthStats. They then read that record back on the history
 * list, the single-weighing page and the day bar charts. AppTestSupport.leave runs after each
 * test.
 */
package com.welritor.rhealth.ui.activity;

import static com.welritor.rhealth.AppTestSupport.click;
import static com.welritor.rhealth.AppTestSupport.follow;
import static com.welritor.rhealth.AppTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Intent;
import android.widget.ListView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.welritor.rhealth.AppTestSupport;
import com.welritor.rhealth.R;
import com.welritor.rhealth.db.entities.HealthInfoEntity;
import com.welritor.rhealth.db.entities.WeightRecord;
import com.welritor.rhealth.stats.HealthStats;
import com.welritor.rhealth.ui.cell.BarChartCell;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** The older weighing chain: scale search, weighing with grades, history, one weighing, day charts. */
@RunWith(RobolectricTestRunner.class)
public class OlderWeighingTest {
    /**
     * Address the fake scale advertises under; both the search and the weighing tests use this one
     * device.
     */
    private static final String SCALE = "C8:FD:19:00:00:01";

    @After
    public void leave() {
        AppTestSupport.leave();
    }

    @Test
    public void scaleSearchReturnsThePickedScalesAddress() {
        BluetoothDevice scale = AppTestSupport.device(SCALE, "Drarebex-Fat");
        BlueToothConnectActivity search = AppTestSupport.open(BlueToothConnectActivity.class);
        assertTrue(texts(search).contains("正在搜索设备…"));

        AppTestSupport.advertise(scale);
        AppTestSupport.layout(search);
        // The texts are the failure message; after the advertisement and a layout pass, the found
        // scale's row offers 点击连接设备.
        assertTrue(texts(search).toString(), texts(search).contains("点击连接设备"));
        click(search, "Drarebex-Fat");

        assertTrue(search.isFinishing());
        // The search returns the picked scale's address and display name as extras, along with the
        // result code it finishes with.
        assertEquals(310, shadowOf(search).getResultCode());
        assertEquals(SCALE, shadowOf(search).getResultIntent().getStringExtra("address"));
        assertEquals("智能体脂秤", shadowOf(search).getResultIntent().getStringExtra("name"));
    }

    @Test
    public void scaleReadingIsGradedForTheMemberAndSavedAsItsRows() {
        // A man (stored SEX 1), 175 cm, over 30.
        String member = AppTestSupport.signInSecondAccount("1", "175", "1980-01-01");
        BluetoothDevice scale = AppTestSupport.device(SCALE, "Drarebex-Fat");
        // The scale is saved under MEASURE_WEIGHT first, so tapping the device card connects to it
        // without a search.
        MeasureTestSupport.saveDevice("MEASURE_WEIGHT", scale);
        TWeightActivity weigh = AppTestSupport.open(TWeightActivity.class);
        weigh.findViewById(R.id.add_device_card).performClick();
        AppTestSupport.idle();
        // Opens the fake GATT connection with the service, notify and write characteristics, and
        // returns the notify characteristic the frames are sent on.
        BluetoothGattCharacteristic notify = AppTestSupport.connectGatt(scale, AppTestSupport.SERVICE, AppTestSupport.NOTIFY,
                AppTestSupport.WRITE);
        assertTrue(texts(weigh).toString(), texts(weigh).contains("已连接"));

        // Stable reading: 65.0 kg, fat 20.0 %, water 55.0 %, muscle 33.0 %, bone 3.0, kcal 1500.
        AppTestSupport.send(scale, notify, AppTestSupport.scaleFrame(1, 1, 0x02, 0x8A, 0, 200, 0x02, 0x26,
                0x01, 0x4A, 0, 30, 0x05, 0xDC));
        // Two seconds of idle time give the screen time to treat the reading as final before it is
        // laid out and read.
        AppTestSupport.idleFor(2000);
        AppTestSupport.layout(weigh);

        assertEquals("[体脂率, 标准, 20.0]", texts(weigh.findViewById(R.id.fat_rate)).toString());
        assertEquals("[水分, 标准, 55.0]", texts(weigh.findViewById(R.id.water_rate)).toString());
        assertEquals("[肌肉, 标准, 33.0]", texts(weigh.findViewById(R.id.muscle_rate_rate)).toString());
        // The expected BMI is 65 kg over 1.75 m squared: 65 / 3.0625 = 21.2244…, shown to two
        // decimals as 21.22.
        assertEquals("[BMI, 正常, 21.22]", texts(weigh.findViewById(R.id.bmi_rate)).toString());

        // Saving finishes the screen; the rows are checked afterwards, once the member's latest
        // row of each key exists.
        weigh.findViewById(R.id.saveText).performClick();
        AppTestSupport.idle();
        assertTrue(weigh.isFinishing());
        // The weight is read off the ruler, which holds it to its pixels (1/72 kg at 160 dpi).
        assertEquals(65.0f, Float.parseFloat(row(member, "WEIGHT").getValue()), 0.02f);
        assertEquals("20.0", row(member, "FAT").getValue());
        assertEquals("21.22", row(member, "BMI").getValue());
        assertEquals("150.0", row(member, "CALORIE").getValue());
    }

    @Test
    public void historyListsTheWeighingsAndOpensOneWithItsGrades() {
        String member = AppTestSupport.signInSecondAccount("1", "175", "1980-01-01");
        save(member);
        // The newest WEIGHT row's creation time is used, so the expected date matches what the
        // list formats.
        long time = row(member, "WEIGHT").getCreatedate();
        ShowWeightHistoryActivity history = AppTestSupport.open(ShowWeightHistoryActivity.class);
        AppTestSupport.layout(history);
        // The stored time is multiplied by 1000 before formatting, so it is kept in seconds;
        // formatting in minutes matches the list.
        String date = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(time * 1000L);
        assertTrue(texts(history).toString(), texts(history).containsAll(java.util.Arrays.asList("65.0", date)));

        click(history, "65.0");
        // Tapping the 65.0 row starts OneTimeDataActivity, which follow opens so its grades can be
        // read.
        OneTimeDataActivity one = follow(history, OneTimeDataActivity.class);
        assertEquals("[体脂率, 标准, 20.0]", texts(one.findViewById(R.id.fat_rate)).toString());
        assertEquals("[水分, 标准, 55.0]", texts(one.findViewById(R.id.water_rate)).toString());
        assertEquals("[BMI, 正常, 21.22]", texts(one.findViewById(R.id.bmi_rate)).toString());
    }

    @Test
    public void dayChartsShowEachItemsOwnValues() {
        String member = AppTestSupport.signInSecondAccount("1", "175", "1980-01-01");
        save(member);
        Calendar now = Calendar.getInstance();
        ShowWeekCurveActivity charts = AppTestSupport.open(ShowWeekCurveActivity.class,
                new Intent().putExtra("dayofweek", now.get(Calendar.DAY_OF_WEEK) - 1));
        ListView list = AppTestSupport.views(charts.getWindow().getDecorView(), ListView.class).get(0);
        List<Float> shown = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is bound fresh through the adapter, so every chart is read even if the list
            // lays out only some of its rows.
            BarChartCell cell = (BarChartCell) list.getAdapter().getView(i, null, list);
            BarData data = AppTestSupport.views(cell, BarChart.class).get(0).getData();
            // The entry read is the four-hour slot of the current hour: at 14:00 it is 14 / 4 = 3,
            // and hours 0–23 give slots 0–5.
            shown.add(data.getDataSetByIndex(0).getEntryForXIndex(now.get(Calendar.HOUR_OF_DAY) / 4).getVal());
        }
        // weight, fat, water, bones, muscle, kcal, BMI
        assertEquals("[65.0, 20.0, 55.0, 3.0, 33.0, 150.0, 21.22]", shown.toString());
    }

    /**
     * Stores one complete weighing straight through HealthStats, skipping the scale, for the
     * history and chart tests.
     */
    private static void save(String member) {
        new HealthStats().saveWeightRecord(new WeightRecord.Builder().buildWeight("65.00").buildFat(20.0f)
                .buildHydration(55.0f).buildKcal(150.0f).buildMuscle(33.0f).buildBone(3.0f).buildBmi(21.22f)
                .buildUserId(member).build());
    }

    /** The member's latest stored row of the key. */
    private static HealthInfoEntity row(String member, String key) {
        // Rows come back oldest first here, so the last one is the most recent save; an empty list
        // throws.
        List<HealthInfoEntity> rows = AppTestSupport.rows(member, key);
        return rows.get(rows.size() - 1);
    }
}
