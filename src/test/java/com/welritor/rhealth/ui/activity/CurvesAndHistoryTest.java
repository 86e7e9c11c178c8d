/*
 * Checks the curve screen and the history screen, each started from a row of the main activity's
 * drawer. Readings are written through measure for the signed-in member and a synced family
 * member. Chart data sets and on-screen texts are then compared once they settle, through
 * assertSoon. The curve screen's header switches metric and member through popup lists that pick
 * selects, and the history screen filters by type through the same kind of popup.
 */
package com.welritor.rhealth.ui.activity;

import static com.welritor.rhealth.AppTestSupport.at;
import static com.welritor.rhealth.AppTestSupport.measure;
import static com.welritor.rhealth.AppTestSupport.views;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.data.CombinedData;
import com.welritor.android.ui.Components.PagerTextSlidingTabStrip;
import com.welritor.rhealth.AppTestSupport;
import com.welritor.rhealth.ui.cell.TwoDragDownCell;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class CurvesAndHistoryTest {
    /**
     * Device type strings passed to measure for weight, blood pressure and glucose.
     */
    private static final String W = "DEVICE_WEIGHT", BP = "DEVICE_BLOOD_PRESSURE", GLU = "DEVICE_BLOOD_GLUCOSE";

    @After
    public void close() {
        AppTestSupport.leave();
    }

    /** Taps the drawer row with this label and returns the screen it starts. */
    static Intent drawerRow(MainActivity main, String label) {
        for (ListView list : views(main.getWindow().getDecorView(), ListView.class)) {
            // Only the list backed by MainActivity.MenuAdapter is searched, so other lists in the
            // window are skipped.
            if (list.getAdapter() instanceof MainActivity.MenuAdapter) {
                for (int i = 0; i < list.getAdapter().getCount(); i++) {
                    // Each row is built from the adapter with a null convertView, so its label can
                    // be read even if the row is not on screen.
                    if (AppTestSupport.texts(list.getAdapter().getView(i, null, list)).contains(label)) {
                        // A null view is enough for the click listener here; the intent is read
                        // from the shadow instead of started, so the caller opens it.
                        list.performItemClick(null, i, i);
                        return shadowOf(main).getNextStartedActivity();
                    }
                }
            }
        }
        throw new AssertionError("no drawer row " + label);
    }

    /** Picks an entry of the popup list the screen shows. */
    static void pick(String label) {
        // Reads the latest popup, so it must follow the click that opened the list.
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (AppTestSupport.texts(list.getAdapter().getView(i, null, list)).contains(label)) {
                list.performItemClick(null, i, i);
                // Runs posted work so the choice takes effect before the caller asserts.
                AppTestSupport.idle();
                return;
            }
        }
        throw new AssertionError("no entry " + label);
    }

    /** The bars of a tab's chart, null while it loads. */
    private static List<Float> bars(CurveActivity screen, int page) {
        List<BarLineChartBase> charts = charts(screen);
        // Null until the tab's chart exists and has data, which lets assertSoon keep polling.
        return charts.size() > page && charts.get(page).getData() != null
                ? AppTestSupport.values(charts.get(page).getData().getDataSetByIndex(0)) : null;
    }

    private static List<BarLineChartBase> charts(CurveActivity screen) {
        return views(screen.getWindow().getDecorView(), BarLineChartBase.class);
    }

    /**
     * For example, zeros(7, 6, 72f) gives six zeros followed by 72.
     */
    private static List<Float> zeros(int count, int at, float value) {
        List<Float> out = new ArrayList<>(Collections.nCopies(count, 0f));
        out.set(at, value);
        return out;
    }

    @Test
    public void curvesShowSevenDaysThirtyDaysAndTwelveMonthsAndRedrawForAnotherMetricOrMember() {
        String me = AppTestSupport.signInWithOwnMember("张伟");
        String son = AppTestSupport.syncFamily(AppTestSupport.member("张小明", "4", false,
                AppTestSupport.profile("175", "70", "1", "1990-01-01")));
        measure(me, W, at(0, 7, 0), "WEIGHT", "70.0");
        measure(me, W, at(0, 9, 0), "WEIGHT", "72.0");
        measure(me, BP, at(0, 8, 0), "SBP", "128", "DBP", "84", "PULSE", "66");
        measure(son, BP, at(0, 8, 0), "SBP", "110", "DBP", "70", "PULSE", "90");
        MainActivity main = AppTestSupport.open(MainActivity.class);
        CurveActivity screen = AppTestSupport.open(CurveActivity.class, drawerRow(main, "体重曲线"));
        assertEquals(asList("7天", "30天", "12个月"), AppTestSupport.texts(views(screen.getWindow().getDecorView(),
                PagerTextSlidingTabStrip.class).get(0)));
        // the newest reading of each day, the last slot being today; the month shows the average
        AppTestSupport.assertSoon(zeros(7, 6, 72f), () -> bars(screen, 0));
        AppTestSupport.assertSoon(zeros(30, 29, 72f), () -> bars(screen, 1));
        // The month tab averages today's two weights: (70 + 72) / 2 = 71 at index 11.
        AppTestSupport.assertSoon(zeros(12, 11, 71f), () -> bars(screen, 2));

        TwoDragDownCell header = views(screen.getWindow().getDecorView(), TwoDragDownCell.class).get(0);
        header.getDragView().performClick();
        pick("血压曲线");
        // Blood pressure draws a CombinedChart, with systolic in its line data and pulse in its
        // bar data.
        AppTestSupport.assertSoon(true, () -> charts(screen).get(0) instanceof CombinedChart);
        CombinedData week = ((CombinedChart) charts(screen).get(0)).getData();
        assertEquals(zeros(7, 6, 128f), AppTestSupport.values(week.getLineData().getDataSetByIndex(0)));
        assertEquals(zeros(7, 6, 66f), AppTestSupport.values(week.getBarData().getDataSetByIndex(0)));
        // today's pulse sits under the last day and the last month label, as weight's does
        AppTestSupport.assertSoon(zeros(30, 29, 66f), () -> bars(screen, 1));
        AppTestSupport.assertSoon(zeros(12, 11, 66f), () -> bars(screen, 2));

        header.getImgDragView().performClick();
        pick("张小明");
        // The son's 110 systolic replacing 128 shows that the chart is queried again for the
        // chosen member.
        AppTestSupport.assertSoon(zeros(7, 6, 110f), () -> AppTestSupport.values(((CombinedChart) charts(screen).get(0)).getData()
                .getLineData().getDataSetByIndex(0)));
        // On the combined chart, bars reads the first data set of the combined data, which here
        // holds the son's pulse of 90.
        assertEquals(asList(0f, 0f, 0f, 0f, 0f, 0f, 90f), bars(screen, 0));
    }

    @Test
    public void historyListsDaysNewestFirstFiltersByTypeAndSaysWhenATypeWasNeverMeasured() {
        String me = AppTestSupport.signInWithOwnMember("张伟");
        measure(me, W, at(0, 7, 0), "WEIGHT", "72.0");
        measure(me, W, at(2, 20, 0), "WEIGHT", "71.0");
        measure(me, GLU, at(2, 7, 0), "GLU", "6.1");
        MainActivity main = AppTestSupport.open(MainActivity.class);
        HistoryActivity screen = AppTestSupport.open(HistoryActivity.class, drawerRow(main, "历史记录"));
        // The date header is formatted from at's seconds multiplied by 1000, as the screen shows
        // it.
        String twoDaysAgo = new SimpleDateFormat("yyyy-MM-dd").format(new Date(at(2, 0, 0) * 1000));
        View root = screen.getWindow().getDecorView();
        // Today's rows are headed by a label, older days by their date; within a day the newer
        // 20:00 weight comes before the 07:00 glucose.
        AppTestSupport.assertSoon(asList("历史记录", "筛选", "全部", "今天", "体重", "07:00", twoDaysAgo, "体重", "20:00", "血糖", "07:00"),
                () -> AppTestSupport.texts(root));

        // The click goes to the parent of the filter text.
        View filter = (View) views(root, TextView.class).stream().filter(t -> t.getText().toString().equals("筛选"))
                .findFirst().get().getParent();
        filter.performClick();
        pick("血糖");
        AppTestSupport.assertSoon(asList("历史记录", "筛选", "血糖", twoDaysAgo, "血糖", "07:00"), () -> AppTestSupport.texts(root));
        filter.performClick();
        pick("血压");
        // Blood pressure was never measured, so only the message for no data of that type is
        // shown.
        AppTestSupport.assertSoon(asList("历史记录", "筛选", "血压", "您还没有血压测量数据"), () -> AppTestSupport.texts(root));
    }
}
