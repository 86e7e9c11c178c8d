/*
 * Checks the dashboard's advice and bill tiles and the screens they open, using data fetched by
 * the dashboard's first sync. dashboard() waits until the refresh spinner stops, since the tiles
 * and stored bills are ready only then. A bill's results are read through reflection from each
 * chart cell's data object, grouped under their MeasureInfoCell headings. The advice texts are
 * compared before and after a refresh, which must keep them unchanged.
 */
package com.welritor.rhealth.ui.activity;

import static com.welritor.rhealth.AppTestSupport.views;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.welritor.rhealth.AppTestSupport;
import com.welritor.rhealth.library.ui.cell.SingleValueChartCell;
import com.welritor.rhealth.stats.HealthStore;
import com.welritor.rhealth.ui.cell.AdviceAndBillCell;
import com.welritor.rhealth.ui.cell.MeasureInfoCell;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class CheckupReportsTest {

    @After
    public void close() {
        AppTestSupport.leave();
    }

    /** The dashboard after its first sync, which also brings the account's checkup bills. */
    private static MainActivity dashboard() {
        AppTestSupport.signInWithOwnMember("张伟");
        MainActivity main = AppTestSupport.open(MainActivity.class);
        SwipeRefreshLayout refresh = views(main.getWindow().getDecorView(), SwipeRefreshLayout.class).get(0);
        // The first sync fills the tiles and the stored bills, so callers must not read them
        // before the spinner stops.
        AppTestSupport.idleUntil(() -> !refresh.isRefreshing(), 10000);
        return main;
    }

    private static View tile(MainActivity main, int index) {
        // Child 0 of the first AdviceAndBillCell opens the advice screen and child 1 opens the
        // bill list.
        return ((ViewGroup) views(main.getWindow().getDecorView(), AdviceAndBillCell.class).get(0)).getChildAt(index);
    }

    /**
     * For each group it adds the heading, then one "label value/standard subtitle" line per chart
     * cell, read by field name, so renaming those fields breaks this helper.
     */
    private static List<String> results(View root) {
        List<String> out = new ArrayList<>();
        for (MeasureInfoCell group : views(root, MeasureInfoCell.class)) {
            out.add(AppTestSupport.texts(group).get(0));
            for (SingleValueChartCell cell : views(group, SingleValueChartCell.class)) {
                Object value = ReflectionHelpers.getField(cell, "data");
                out.add(ReflectionHelpers.getField(value, "label") + " " + ReflectionHelpers.getField(value, "value") + "/"
                        + ReflectionHelpers.getField(value, "standardValue") + " " + ReflectionHelpers.getField(value, "subtitle"));
            }
        }
        return out;
    }

    @Test
    public void theReportsTileListsTheAccountsBillsNewestFirstAndABillShowsItsResultsByGroup() {
        MainActivity main = dashboard();
        // The tile shows the newest bill's time, which matches the first entry of the bill list
        // below.
        assertEquals(asList("健康建议", "您的健康管家", "体检报告", "2025-10-21 08:45"),
                AppTestSupport.texts((View) tile(main, 0).getParent()));
        tile(main, 1).performClick();
        PhysicalBillsActivity bills = AppTestSupport.follow(main, PhysicalBillsActivity.class);
        View root = bills.getWindow().getDecorView();
        AppTestSupport.assertSoon(asList("体检单列表", "体检单号：TJ20251021015", "时间：2025-10-21 08:45:00",
                "体检单号：TJ20250408003", "时间：2025-04-08 09:00:00"), () -> AppTestSupport.texts(root));

        ListView list = views(root, ListView.class).get(0);
        // Position 1 is opened; its results are not stored yet, so the screen must fetch them.
        list.performItemClick(list.getChildAt(1), 1, 1);
        BillInfoActivity bill = AppTestSupport.follow(bills, BillInfoActivity.class);
        // not stored yet: fetched from the server, then kept
        AppTestSupport.assertSoon(asList("体重测量", "体重 78.6/66.5 kg", "脂肪 24.8/23.0 %", "血压测量", "收缩压 142.0/120.0 mmHg",
                "舒张压 91.0/80.0 mmHg", "血糖测量", "血糖 6.9/5.0 mmol/L"), () -> results(bill.getWindow().getDecorView()));
        // Five rows stored, one for each value shown.
        assertEquals(5, HealthStore.queryPhysicalBillResults("bill-1003-1").size());
    }

    @Test
    public void theAdviceTileShowsEachAdviceWithItsSectionsAndKeepsThemOnRefresh() {
        MainActivity main = dashboard();
        tile(main, 0).performClick();
        HealthAdviceActivity advice = AppTestSupport.follow(main, HealthAdviceActivity.class);
        View root = advice.getWindow().getDecorView();
        // empty and "null" sections are left out
        List<String> shown = asList("健康建议", "2025-10-23 15:00:00", "健康建议：\n体重较上次下降，继续保持。\n\n营养建议：\n每日补充膳食纤维。",
                "2025-04-10 10:00:00", "健康建议：\n血压与血糖偏高，请遵医嘱复查。\n\n饮食建议：\n少盐少糖。");
        AppTestSupport.assertSoon(shown, () -> AppTestSupport.texts(root));
        // nothing newer on the server: the stored advice stays
        SwipeRefreshLayout refresh = views(root, SwipeRefreshLayout.class).get(0);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(refresh, "mListener")).onRefresh();
        AppTestSupport.idleUntil(() -> !refresh.isRefreshing(), 10000);
        assertEquals(shown, AppTestSupport.texts(root));
        // Still two advices after the refresh, so nothing was duplicated.
        assertEquals(2, HealthStore.queryAdvices().size());
    }
}
