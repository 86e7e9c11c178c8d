/*
 * Tests the dashboard MainActivity under Robolectric. Each test signs in, seeds readings through
 * AppTestSupport.measure, and opens the screen with start(), which waits for the first sync to
 * finish and for cards to appear. Helpers then read the HealthInfoCell cards, their texts and
 * trend arrows, the second page's cells and the curve data behind them, and compare these with
 * expected values. The tests cover today's cards and pull-to-refresh, the day tabs, checking and
 * reordering card kinds and keeping that choice after a restart, the latest-result dialog, taps
 * into measure and one-day trend screens, and this week's curves.
 */
package com.welritor.rhealth.ui.activity;

import static com.welritor.rhealth.AppTestSupport.assertSoon;
import static com.welritor.rhealth.AppTestSupport.at;
import static com.welritor.rhealth.AppTestSupport.measure;
import static com.welritor.rhealth.AppTestSupport.values;
import static com.welritor.rhealth.AppTestSupport.views;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.CombinedData;
import com.mobeta.android.dslv.DragSortListView;
import com.welritor.rhealth.AppTestSupport;
import com.welritor.rhealth.R;
import com.welritor.rhealth.ui.cell.HealthInfoCell;
import com.welritor.rhealth.ui.cell.SegmentalCurve;
import com.welritor.rhealth.ui.cell.SegmentalCurveData;
import com.welritor.rhealth.ui.cell.WeekHealthInfoCell;
import com.welritor.rhealth.ui.cell.WeightWeekTrendCell;
import com.welritor.rhealth.ui.components.BottomCell;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * The tall window lets the ListView lay out a row for every card. views() finds only rows that
 * exist as children, and the tests index cards 0 to 2.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class DashboardTest {
    /**
     * Device kind keys passed to measure and uploadToServer, one for each card kind.
     */
    private static final String W = "DEVICE_WEIGHT", BP = "DEVICE_BLOOD_PRESSURE", GLU = "DEVICE_BLOOD_GLUCOSE";

    @After
    public void close() {
        // JUnit runs this after every test, including one that fails, so AppTestSupport.leave
        // always follows the test's setup.
        AppTestSupport.leave();
    }

    /** The dashboard after its first sync with the server. */
    private static MainActivity start() {
        // Signing in must come first. Every test calls a sign-in helper before start().
        MainActivity main = AppTestSupport.open(MainActivity.class);
        SwipeRefreshLayout refresh = views(main.getWindow().getDecorView(), SwipeRefreshLayout.class).get(0);
        // Both conditions are needed. The refresh flag is also false before a sync begins, so a
        // non-empty card list is what shows the first sync has produced cards. The wait is bounded
        // by 10000.
        AppTestSupport.idleUntil(() -> !refresh.isRefreshing() && cards(main).size() > 0, 10000);
        return main;
    }

    /**
     * Returns the cards in view traversal order. By default index 0 is weight, 1 is blood pressure
     * and 2 is glucose, as the tests assert.
     */
    private static List<HealthInfoCell> cards(MainActivity main) {
        return views(main.findViewById(R.id.listView), HealthInfoCell.class);
    }

    private static List<String> card(MainActivity main, int index) {
        return AppTestSupport.texts(cards(main).get(index));
    }

    /**
     * The supplier reads the card again on each call, so every retry by assertSoon sees the
     * current view rather than an old snapshot.
     */
    private static void assertCard(MainActivity main, int index, String... texts) {
        assertSoon(asList(texts), () -> card(main, index));
    }

    /** The trend arrow drawn before a card's latest value. */
    private static int arrow(MainActivity main, int index, String latest) {
        // Matches the exact text, including the leading space. When the latest value and the
        // average read the same (" 6.5" twice), the first TextView in traversal order wins, which
        // is the latest value.
        for (TextView text : views(cards(main).get(index), TextView.class)) {
            if (text.getText().toString().equals(latest)) {
                // Index 0 of getCompoundDrawables is the left drawable. The shadow reports the
                // drawable resource it was inflated from.
                return shadowOf(text.getCompoundDrawables()[0]).getCreatedFromResId();
            }
        }
        throw new AssertionError("no value " + latest);
    }

    @Test
    public void todaysCardsShowLatestTrendAverageAndGradeAndAnEarlierDayOnItsTab() throws Exception {
        String me = AppTestSupport.signInWithOwnMember("张伟");
        // Yesterday's 80.0 is the last weight before today, so today's average is (80.0 + 71.0 +
        // 72.0) / 3 = 74.3, while the latest value is 72.0.
        measure(me, W, at(1, 20, 0), "WEIGHT", "80.0");
        measure(me, W, at(0, 7, 0), "WEIGHT", "71.0");
        measure(me, W, at(0, 9, 0), "WEIGHT", "72.0");
        measure(me, BP, at(0, 8, 0), "SBP", "150", "DBP", "95", "PULSE", "70");
        measure(me, GLU, at(0, 7, 30), "GLU", "6.5");
        MainActivity main = start();

        // 72 kg at 175 cm is BMI 23.5; the average takes in the last value before the day
        assertCard(main, 0, "体重 正常 ", "点我测量", "体重", " 72.0", " 74.3");
        // The arrow points up even though 72.0 is below the 74.3 average and below yesterday's
        // 80.0. The comparison is therefore with the previous reading, 71.0.
        assertEquals(R.drawable.ic_tend_up_green, arrow(main, 0, " 72.0"));
        // With a single reading today, the latest value and the average are the same: 150 and
        // 150.0, 95 and 95.0.
        assertCard(main, 1, "血压 一级高血压 ", "点我测量", "收缩压", " 150", " 150.0", "舒张压", " 95", " 95.0");
        assertEquals(R.drawable.ic_tend_up_red, arrow(main, 1, " 150"));
        assertCard(main, 2, "血糖 偏高 ", "点我测量", "血糖", " 6.5", " 6.5");

        // pull to refresh brings a reading another phone put on the server
        AppTestSupport.uploadToServer(me, GLU, at(0, 10, 0), "GLU", "5.3", at(0, 23, 59));
        SwipeRefreshLayout refresh = views(main.getWindow().getDecorView(), SwipeRefreshLayout.class).get(0);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(refresh, "mListener")).onRefresh();
        // The uploaded 5.3 joins the earlier 6.5, so the average is (6.5 + 5.3) / 2 = 5.9 and the
        // grade drops to normal.
        assertCard(main, 2, "血糖 正常 ", "点我测量", "血糖", " 5.3", " 5.9");
        assertEquals(R.drawable.ic_tend_down_green, arrow(main, 2, " 5.3"));

        BottomCell days = views(main.getWindow().getDecorView(), BottomCell.class).get(0);
        // Tab i of the BottomCell stands for DAY_OF_WEEK i + 1, so Sunday (1) is child 0.
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        // Saturday is a later day this week only when today is Sunday through Friday. On a
        // Saturday there is no future tab to try.
        if (today < Calendar.SATURDAY) {
            // refused: the cards stay on today, whose "点我测量" a switch would hide at once
            days.getChildAt(Calendar.SATURDAY - 1).performClick();
            AppTestSupport.idle();
            assertEquals(asList("体重 正常 ", "点我测量", "体重", " 72.0", " 74.3"), card(main, 0));
        }
        // On a Sunday there is no earlier day this week. On other days, child today - 2 is
        // yesterday's tab.
        if (today > Calendar.SUNDAY) {
            days.getChildAt(today - 2).performClick();
            // Yesterday held only the 80.0 weight, so its latest value and its average are both
            // 80.0. A past day shows no measure-now prompt.
            assertCard(main, 0, "体重 偏胖 ", "体重", " 80.0", " 80.0");
            // With no blood pressure reading yesterday, the card shows zeros and no grade.
            assertCard(main, 1, "血压 ", "收缩压", " 0", " 0", "舒张压", " 0", " 0");
        }
    }

    /**
     * Clicks through the ListView, so the item-click listener runs as it would for a tap. Returns
     * the next started intent, or null when nothing was started.
     */
    private static Intent tapCard(MainActivity main, int index) {
        ListView list = main.findViewById(R.id.listView);
        HealthInfoCell card = cards(main).get(index);
        int position = list.getPositionForView(card);
        list.performItemClick(card, position, position);
        return shadowOf(main).getNextStartedActivity();
    }

    private static List<String> titles(MainActivity main) {
        List<String> out = new ArrayList<>();
        for (HealthInfoCell card : cards(main)) {
            // The first text of a card is its header: the kind name, a space, and the grade when
            // there is one.
            out.add(AppTestSupport.texts(card).get(0));
        }
        return out;
    }

    private static List<Class<?>> weekCells(MainActivity main) {
        List<Class<?>> out = new ArrayList<>();
        ((ViewPager) main.findViewById(R.id.vp_view)).setCurrentItem(1);
        AppTestSupport.idle();
        for (View cell : views(main.getWindow().getDecorView(), View.class)) {
            if (cell instanceof WeekHealthInfoCell || cell instanceof WeightWeekTrendCell) {
                out.add(cell.getClass());
            }
        }
        return out;
    }

    @Test
    public void cardsAreCheckedAndDraggedTheLastOneStaysAndTheChoiceOutlastsARestart() {
        AppTestSupport.signInWithOwnMember("张伟");
        MainActivity main = start();
        TextView edit = main.findViewById(R.id.complete_text);
        assertEquals("点击修改", edit.getText().toString());
        // The first tap opens the list of card kinds for editing.
        edit.performClick();
        DragSortListView types = main.findViewById(R.id.dslvList);
        AppTestSupport.idleUntil(() -> types.getChildCount() == 3, 5000);
        // Each tap toggles a kind. Blood pressure and weight are unchecked first, which leaves
        // glucose as the only checked kind.
        types.performItemClick(types.getChildAt(1), 1, 1);
        types.performItemClick(types.getChildAt(0), 0, 0);
        // Unchecking the last checked kind is refused with a toast, so glucose stays checked.
        types.performItemClick(types.getChildAt(2), 2, 2);
        assertEquals("请至少保留一种健康信息！", ShadowToast.getTextOfLatestToast());
        // Weight is checked again. Blood pressure stays out, which is why it is missing from the
        // titles below.
        types.performItemClick(types.getChildAt(0), 0, 0);
        ((DragSortListView.DropListener) ReflectionHelpers.getField(types, "mDropListener")).drop(0, 2);
        AppTestSupport.idle();
        assertEquals(asList("血压", "血糖", "体重"), asList(text(types, 0), text(types, 1), text(types, 2)));
        // The second tap ends editing and applies the choice to the dashboard.
        edit.performClick();
        assertSoon(asList("血糖 ", "体重 "), () -> titles(main));
        // The second page follows the same kinds and order, with a WeekHealthInfoCell for glucose
        // and a WeightWeekTrendCell for weight.
        assertEquals(asList(WeekHealthInfoCell.class, WeightWeekTrendCell.class), weekCells(main));

        AppTestSupport.close(main);
        // A fresh MainActivity must rebuild the same selection and order, so the choice is kept
        // beyond the closed activity.
        MainActivity again = start();
        assertSoon(asList("血糖 ", "体重 "), () -> titles(again));
        assertEquals(asList(WeekHealthInfoCell.class, WeightWeekTrendCell.class), weekCells(again));
    }

    private static String text(DragSortListView types, int row) {
        // Row is a child index. It equals the adapter position only while the list is not
        // scrolled.
        return ((TextView) types.getChildAt(row).findViewById(R.id.tvTitle)).getText().toString();
    }

    @Test
    public void theLatestResultDialogShowsValuesGradeAndAdviceAndBeforeAnyMeasurementAToast() {
        String me = AppTestSupport.signInWithOwnMember("张伟");
        measure(me, BP, at(0, 8, 0), "SBP", "150", "DBP", "95", "PULSE", "70");
        MainActivity main = start();
        // Glucose has no reading, so its latest value and its average are both 0.
        assertCard(main, 2, "血糖 ", "点我测量", "血糖", " 0", " 0");
        // Tapping an empty card's header shows this toast instead of a result dialog.
        AppTestSupport.click(cards(main).get(2), "血糖 ");
        assertEquals("尚未进行血糖测量，请测量后再进行查看！", ShadowToast.getTextOfLatestToast());

        AppTestSupport.click(cards(main).get(1), "血压 一级高血压 ");
        assertEquals(asList("最新测量", "收缩压", "测量值：150", "+30.0 一级高血压", "舒张压", "测量值：95", "+15.0 一级高血压",
                "您的血压属于：一级高血压", "请关注您的血压健康，必要时进行药物治疗"), AppTestSupport.dialogTexts());
    }

    @Test
    public void measureNowAndAnEmptyCardOfTodayOpenTheMatchingMeasureScreen() {
        AppTestSupport.signInWithOwnMember("张伟");
        MainActivity main = start();
        assertCard(main, 2, "血糖 ", "点我测量", "血糖", " 0", " 0");
        // Tapping "点我测量" on the blood pressure card starts that kind's measure screen.
        AppTestSupport.click(cards(main).get(1), "点我测量");
        assertEquals(BPMeasureActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Tapping an empty card from today also opens the measure screen, not a trend screen.
        Intent glu = tapCard(main, 2);
        assertEquals(GluMeasureActivity.class.getName(), glu.getComponent().getClassName());
        GluMeasureActivity screen = AppTestSupport.open(GluMeasureActivity.class, glu);
        // The message of the assertion is the full text list, which shows what was there when it
        // fails.
        assertTrue(AppTestSupport.texts(screen).toString(), AppTestSupport.texts(screen).contains("张伟"));
    }

    @Test
    public void aCardWithDataOpensThatDaysTrendInFourHourSlots() {
        String me = AppTestSupport.signInWithOwnMember("张伟");
        measure(me, W, at(0, 7, 0), "WEIGHT", "72.0", "FAT", "21.5");
        measure(me, BP, at(0, 8, 30), "SBP", "128", "DBP", "84", "PULSE", "72");
        measure(me, BP, at(0, 21, 0), "SBP", "118", "DBP", "76", "PULSE", "66");
        measure(me, GLU, at(0, 13, 0), "GLU", "6.2");
        MainActivity main = start();
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);

        Intent bp = tapCard(main, 1);
        // The trend intent carries the day as a Calendar.DAY_OF_WEEK value under "dayofweek".
        assertEquals(today, bp.getIntExtra("dayofweek", 0));
        OneDayBpTrendActivity bpTrend = AppTestSupport.open(OneDayBpTrendActivity.class, bp);
        CombinedData data = views(bpTrend.getWindow().getDecorView(), CombinedChart.class).get(0).getData();
        // Six four-hour slots, slot index = hour / 4. 8:30 falls in slot 8 / 4 = 2 and 21:00 in
        // slot 21 / 4 = 5. Slots without a reading hold 0.
        assertEquals(asList(0f, 0f, 128f, 0f, 0f, 118f), values(data.getLineData().getDataSetByIndex(0)));
        assertEquals(asList(0f, 0f, 84f, 0f, 0f, 76f), values(data.getLineData().getDataSetByIndex(1)));
        // Pulse is drawn as bars in the same slots as the pressure lines.
        assertEquals(asList(0f, 0f, 72f, 0f, 0f, 66f), values(data.getBarData().getDataSetByIndex(0)));

        OneDayTrendActivity weightTrend = AppTestSupport.open(OneDayTrendActivity.class, tapCard(main, 0));
        // The 7:00 weight lands in slot 7 / 4 = 1, and its body fat in the same slot.
        assertEquals(asList(0f, 72f, 0f, 0f, 0f, 0f), values(((BarChart) weightTrend.findViewById(R.id.weightChart)).getData().getDataSetByIndex(0)));
        assertEquals(asList(0f, 21.5f, 0f, 0f, 0f, 0f), values(((BarChart) weightTrend.findViewById(R.id.fatChart)).getData().getDataSetByIndex(0)));

        OneDayGluTendActivity gluTrend = AppTestSupport.open(OneDayGluTendActivity.class, tapCard(main, 2));
        BarData glu = views(gluTrend.getWindow().getDecorView(), BarChart.class).get(0).getData();
        // The 13:00 glucose lands in slot 13 / 4 = 3.
        assertEquals(asList(0f, 0f, 0f, 6.2f, 0f, 0f), values(glu.getDataSetByIndex(0)));
    }


    /** Per curve of the second page: the values of each day of the week so far, Sunday first. */
    private static List<List<List<Float>>> week(MainActivity main) {
        List<List<List<Float>>> out = new ArrayList<>();
        for (SegmentalCurve curve : views(main.getWindow().getDecorView(), SegmentalCurve.class)) {
            // Reads the private field listDatas by reflection. A curve can hold several series,
            // and each one becomes its own entry of the result.
            List<List<SegmentalCurveData>> series = ReflectionHelpers.getField(curve, "listDatas");
            // A curve whose series list is still null adds nothing.
            for (int i = 0; series != null && i < series.size(); i++) {
                List<List<Float>> days = new ArrayList<>();
                for (SegmentalCurveData day : series.get(i)) {
                    days.add(day.getyValues());
                }
                out.add(days);
            }
        }
        return out;
    }

    @Test
    public void theSecondPageDrawsThisWeeksCurvesFromSundayToToday() {
        String me = AppTestSupport.signInWithOwnMember("张伟");
        measure(me, W, at(0, 7, 0), "WEIGHT", "72.0", "BMI", "23.5");
        measure(me, BP, at(0, 8, 0), "SBP", "128", "DBP", "84");
        measure(me, GLU, at(0, 7, 0), "GLU", "6.0");
        measure(me, GLU, at(0, 9, 0), "GLU", "5.0");
        MainActivity main = start();
        // Before any reordering, weight comes first, drawn by a WeightWeekTrendCell.
        assertEquals(asList(WeightWeekTrendCell.class, WeekHealthInfoCell.class, WeekHealthInfoCell.class), weekCells(main));
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        // weight and BMI, systolic and diastolic, glucose; a lone reading of a day is drawn twice
        List<List<List<Float>>> expected = new ArrayList<>();
        // Glucose keeps both of today's readings in order, 6.0 then 5.0, rather than an average.
        for (List<Float> todays : asList(asList(72f, 72f), asList(23.5f, 23.5f), asList(128f, 128f), asList(84f, 84f), asList(6f, 5f))) {
            // Sunday through yesterday are empty, so there are today - 1 of them; on a Sunday
            // there are none. nCopies repeats one empty list, which is enough for equals.
            List<List<Float>> days = new ArrayList<>(Collections.nCopies(today - 1, new ArrayList<Float>()));
            days.add(todays);
            expected.add(days);
        }
        assertSoon(expected, () -> week(main));
    }
}
