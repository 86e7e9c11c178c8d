package com.welritor.rhealth.ui.activity;

import static com.welritor.rhealth.HealthFixtures.views;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.welritor.rhealth.AppTestSupport;
import com.welritor.rhealth.HealthFixtures;
import com.welritor.rhealth.library.ui.cell.SingleValueChartCell;
import com.welritor.rhealth.stats.HealthStore;
import com.welritor.rhealth.ui.cell.AdviceAndBillCell;
import com.welritor.rhealth.ui.cell.MeasureInfoCell;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class CheckupReportsTest {

    /** The dashboard after its first sync, which also brings the account's checkup bills. */
    private static MainActivity dashboard() {
        HealthFixtures.signInWithOwnMember("张伟");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SwipeRefreshLayout refresh = views(main.getWindow().getDecorView(), SwipeRefreshLayout.class).get(0);
        AppTestSupport.idleUntil(() -> !refresh.isRefreshing(), 10000);
        return main;
    }

    private static View tile(MainActivity main, int index) {
        return ((ViewGroup) views(main.getWindow().getDecorView(), AdviceAndBillCell.class).get(0)).getChildAt(index);
    }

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
        assertEquals(asList("健康建议", "您的健康管家", "体检报告", "2024-09-18 10:40"),
                AppTestSupport.texts((View) tile(main, 0).getParent()));
        tile(main, 1).performClick();
        PhysicalBillsActivity bills = Robolectric.buildActivity(PhysicalBillsActivity.class, shadowOf(main).getNextStartedActivity())
                .setup().get();
        View root = bills.getWindow().getDecorView();
        DashboardTest.assertSoon(asList("体检单列表", "体检单号：TJ20240918007", "时间：2024-09-18 10:40:00",
                "体检单号：TJ20240302001", "时间：2024-03-02 09:15:00"), () -> AppTestSupport.texts(root));

        ListView list = views(root, ListView.class).get(0);
        list.performItemClick(list.getChildAt(1), 1, 1);
        BillInfoActivity bill = Robolectric.buildActivity(BillInfoActivity.class, shadowOf(bills).getNextStartedActivity()).setup().get();
        // not stored yet: fetched from the server, then kept
        DashboardTest.assertSoon(asList("体重测量", "体重 72.4/66.5 kg", "BMI 24.1/21.714287 kg/m^2", "脂肪 21.5/23.0 %",
                "血压测量", "收缩压 128.0/120.0 mmHg", "舒张压 84.0/80.0 mmHg", "心率 72.0/75.0 bpm", "血糖测量", "血糖 5.6/5.0 mmol/L"),
                () -> results(bill.getWindow().getDecorView()));
        assertEquals(7, HealthStore.queryPhysicalBillResults("bill-1001-1").size());
    }

    @Test
    public void theAdviceTileShowsEachAdviceWithItsSectionsAndKeepsThemOnRefresh() {
        MainActivity main = dashboard();
        tile(main, 0).performClick();
        HealthAdviceActivity advice = Robolectric.buildActivity(HealthAdviceActivity.class, shadowOf(main).getNextStartedActivity())
                .setup().get();
        View root = advice.getWindow().getDecorView();
        List<String> shown = asList("健康建议", "2024-09-20 16:30:00", "健康建议：\n各项指标较上次好转，保持运动。\n\n营养建议：\n适量补充优质蛋白。",
                "2024-03-05 14:00:00", "健康建议：\n血压偏高，建议每周测量两次血压。\n\n饮食建议：\n少盐少油，多吃蔬菜。");
        DashboardTest.assertSoon(shown, () -> AppTestSupport.texts(root));
        // nothing newer on the server: the stored advice stays
        SwipeRefreshLayout refresh = views(root, SwipeRefreshLayout.class).get(0);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(refresh, "mListener")).onRefresh();
        AppTestSupport.idleUntil(() -> !refresh.isRefreshing(), 10000);
        assertEquals(shown, AppTestSupport.texts(root));
        assertEquals(2, HealthStore.queryAdvices().size());
    }
}
