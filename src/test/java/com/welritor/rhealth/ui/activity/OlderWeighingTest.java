package com.welritor.rhealth.ui.activity;

import static com.welritor.rhealth.OrphanScreens.click;
import static com.welritor.rhealth.OrphanScreens.follow;
import static com.welritor.rhealth.OrphanScreens.texts;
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
import com.welritor.rhealth.OrphanScreens;
import com.welritor.rhealth.R;
import com.welritor.rhealth.db.DBInterface;
import com.welritor.rhealth.db.dao.HealthInfoDao;
import com.welritor.rhealth.db.entities.HealthInfoEntity;
import com.welritor.rhealth.db.entities.WeightRecord;
import com.welritor.rhealth.device.DeviceManager;
import com.welritor.rhealth.library.session.UserSession;
import com.welritor.rhealth.stats.HealthStats;
import com.welritor.rhealth.ui.cell.BarChartCell;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** The older weighing chain: scale search, weighing with grades, history, one weighing, day charts. */
@RunWith(RobolectricTestRunner.class)
public class OlderWeighingTest {
    private static final String SCALE = "C8:FD:19:00:00:01";

    /** Leaves no signed-in session to the tests that follow in this JVM. */
    @After
    public void forgetSession() {
        UserSession.clearLoginInfo();
    }

    @Test
    public void scaleSearchReturnsThePickedScalesAddress() {
        BluetoothDevice scale = OrphanScreens.device(SCALE, "Drarebex-Fat");
        BlueToothConnectActivity search = Robolectric.buildActivity(BlueToothConnectActivity.class).setup().get();
        assertTrue(texts(search).contains("正在搜索设备…"));

        OrphanScreens.advertise(scale);
        OrphanScreens.layout(search);
        assertTrue(texts(search).toString(), texts(search).contains("点击连接设备"));
        click(search, "Drarebex-Fat");

        assertTrue(search.isFinishing());
        assertEquals(310, shadowOf(search).getResultCode());
        assertEquals(SCALE, shadowOf(search).getResultIntent().getStringExtra("address"));
        assertEquals("智能体脂秤", shadowOf(search).getResultIntent().getStringExtra("name"));
    }

    @Test
    public void scaleReadingIsGradedForTheMemberAndSavedAsItsRows() {
        // A man (stored SEX 1), 175 cm, over 30.
        String member = OrphanScreens.signInWithMember("1", "175", "1980-01-01");
        BluetoothDevice scale = OrphanScreens.device(SCALE, "Drarebex-Fat");
        DeviceManager.getInstance().saveDevice(DeviceManager.getInstance().createDeviceEntity("MEASURE_WEIGHT", scale));
        AppTestSupport.idleUntil(() -> DeviceManager.getInstance().getLatestDevice("MEASURE_WEIGHT") != null
                && SCALE.equals(DeviceManager.getInstance().getLatestDevice("MEASURE_WEIGHT").getDeviceAddress()), 10000);
        TWeightActivity weigh = Robolectric.buildActivity(TWeightActivity.class).setup().get();
        weigh.findViewById(R.id.add_device_card).performClick();
        OrphanScreens.idle();
        BluetoothGattCharacteristic notify = OrphanScreens.connectGatt(scale);
        assertTrue(texts(weigh).toString(), texts(weigh).contains("已连接"));

        // Stable reading: 65.0 kg, fat 20.0 %, water 55.0 %, muscle 33.0 %, bone 3.0, kcal 1500.
        OrphanScreens.notify(scale, notify, OrphanScreens.scaleFrame(1, 1, 0x02, 0x8A, 0, 200, 0x02, 0x26,
                0x01, 0x4A, 0, 30, 0x05, 0xDC));
        OrphanScreens.idleFor(2000);
        OrphanScreens.layout(weigh);
        weigh.getWindow().getDecorView().draw(new android.graphics.Canvas());

        assertEquals("[体脂率, 标准, 20.0]", texts(weigh.findViewById(R.id.fat_rate)).toString());
        assertEquals("[水分, 标准, 55.0]", texts(weigh.findViewById(R.id.water_rate)).toString());
        assertEquals("[肌肉, 标准, 33.0]", texts(weigh.findViewById(R.id.muscle_rate_rate)).toString());
        assertEquals("[BMI, 正常, 21.22]", texts(weigh.findViewById(R.id.bmi_rate)).toString());

        weigh.findViewById(R.id.saveText).performClick();
        OrphanScreens.idle();
        assertTrue(weigh.isFinishing());
        // The weight is read off the ruler, which holds it to its pixels (1/72 kg at 160 dpi).
        assertEquals(65.0f, Float.parseFloat(row(member, "WEIGHT").getValue()), 0.02f);
        assertEquals("20.0", row(member, "FAT").getValue());
        assertEquals("21.22", row(member, "BMI").getValue());
        assertEquals("150.0", row(member, "CALORIE").getValue());
    }

    @Test
    public void historyListsTheWeighingsAndOpensOneWithItsGrades() {
        String member = OrphanScreens.signInWithMember("1", "175", "1980-01-01");
        save(member);
        long time = row(member, "WEIGHT").getCreatedate();
        ActivityController<ShowWeightHistoryActivity> screen = Robolectric.buildActivity(ShowWeightHistoryActivity.class).setup();
        ShowWeightHistoryActivity history = screen.get();
        OrphanScreens.layout(history);
        String date = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(time * 1000L);
        assertTrue(texts(history).toString(), texts(history).containsAll(java.util.Arrays.asList("65.0", date)));

        click(history, "65.0");
        OneTimeDataActivity one = follow(history, OneTimeDataActivity.class);
        assertEquals("[体脂率, 标准, 20.0]", texts(one.findViewById(R.id.fat_rate)).toString());
        assertEquals("[水分, 标准, 55.0]", texts(one.findViewById(R.id.water_rate)).toString());
        assertEquals("[BMI, 正常, 21.22]", texts(one.findViewById(R.id.bmi_rate)).toString());
        screen.destroy();
    }

    @Test
    public void dayChartsShowEachItemsOwnValues() {
        String member = OrphanScreens.signInWithMember("1", "175", "1980-01-01");
        save(member);
        Calendar now = Calendar.getInstance();
        ActivityController<ShowWeekCurveActivity> screen = Robolectric.buildActivity(ShowWeekCurveActivity.class,
                new Intent().putExtra("dayofweek", now.get(Calendar.DAY_OF_WEEK) - 1)).setup();
        ShowWeekCurveActivity charts = screen.get();
        ListView list = OrphanScreens.views(charts.getWindow().getDecorView(), ListView.class).get(0);
        List<Float> shown = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            BarChartCell cell = (BarChartCell) list.getAdapter().getView(i, null, list);
            BarData data = OrphanScreens.views(cell, BarChart.class).get(0).getData();
            shown.add(data.getDataSetByIndex(0).getEntryForXIndex(now.get(Calendar.HOUR_OF_DAY) / 4).getVal());
        }
        // weight, fat, water, bones, muscle, kcal, BMI
        assertEquals("[65.0, 20.0, 55.0, 3.0, 33.0, 150.0, 21.22]", shown.toString());
        screen.destroy();
    }

    private static void save(String member) {
        new HealthStats().saveWeightRecord(new WeightRecord.Builder().buildWeight("65.00").buildFat(20.0f)
                .buildHydration(55.0f).buildKcal(150.0f).buildMuscle(33.0f).buildBone(3.0f).buildBmi(21.22f)
                .buildUserId(member).build());
    }

    private static HealthInfoEntity row(String member, String key) {
        return DBInterface.instance().openReadableDb().getHealthInfoDao().queryBuilder()
                .where(HealthInfoDao.Properties.userId.eq(member), HealthInfoDao.Properties.key.eq(key))
                .orderDesc(HealthInfoDao.Properties.createdate).limit(1).unique();
    }
}
