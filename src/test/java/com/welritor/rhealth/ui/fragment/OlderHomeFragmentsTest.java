/*
 * Hosts two home fragments in a bare FragmentActivity and checks how they show a weight record
 * saved for today. weigh writes one record of 65.00 kg through HealthStats for a member. host then
 * adds the fragment to the activity's content view and runs pending work so the fragment loads.
 * One test opens the standard-weight explanation from the weekly grid. The other reads the home
 * list's rows and checks that tapping the weight row opens TWeightActivity only while today is the
 * selected day, with the day changed through NotificationCenter2.
 */
package com.welritor.rhealth.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;

import com.welritor.rhealth.AppTestSupport;
import com.welritor.rhealth.db.DBInterface;
import com.welritor.rhealth.db.entities.WeightRecord;
import com.welritor.rhealth.device.NotificationCenter2;
import com.welritor.rhealth.stats.HealthStats;
import com.welritor.rhealth.ui.activity.TWeightActivity;
import com.welritor.rhealth.ui.components.WeightMeasureCell;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/**
 * The older home fragments. No screen in the app hosts them, so each is hosted here as Android
 * would, in a FragmentActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class OlderHomeFragmentsTest {

    @After
    public void leave() {
        AppTestSupport.leave();
    }

    @Test
    public void weekGridExplainsTheStandardWeightLineOfTodaysWeighing() {
        // signInSecondAccount returns the member id the record is saved under.
        String member = AppTestSupport.signInSecondAccount("1", "175", "1980-01-01");
        weigh(member);
        FragmentActivity host = host(new ShowWeekFragment());
        RecyclerView grid = AppTestSupport.views(host.getWindow().getDecorView(), RecyclerView.class).get(0);
        // Section 2 is the weight row; its cell in today's column explains the line.
        int position = 2 * 7 + Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
        RecyclerView.Adapter adapter = grid.getAdapter();
        // The cell is built and bound by hand, so it exists for that position even if the grid has
        // not laid it out.
        RecyclerView.ViewHolder cell = adapter.createViewHolder(grid, adapter.getItemViewType(position));
        adapter.bindViewHolder(cell, position);
        cell.itemView.performClick();
        // The 65.00 kg record is shown with one decimal, beside the standard weight the app gives
        // this member.
        assertEquals("横线表示您的标准体重为70.0\n您当前的体重为65.0",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void homeListShowsTheLatestWeightAndOpensTheWeighingOnlyForToday() {
        AppTestSupport.signInSecondAccount("1", "175", "1980-01-01");
        String self = DBInterface.instance().loadMy().getId();
        weigh(self);
        FragmentActivity host = host(new ScheduleFragment());
        // Layout is forced so the ListView creates its child rows before they are read.
        AppTestSupport.layout(host);
        ListView list = AppTestSupport.views(host.getWindow().getDecorView(), ListView.class).get(0);
        WeightMeasureCell weightRow = (WeightMeasureCell) list.getChildAt(0);
        // Row 0 is the weight row and shows the saved 65.00 as 65.0; row 4 has no value and shows
        // ----.
        assertEquals("65.0", weightRow.currentText.getText().toString());
        assertEquals("----", ((WeightMeasureCell) list.getChildAt(4)).currentText.getText().toString());

        list.performItemClick(weightRow, 0, 0);
        assertEquals(TWeightActivity.class.getName(),
                shadowOf(host).getNextStartedActivity().getComponent().getClassName());

        // Another day picked on the dashboard: the weight row no longer opens the weighing.
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        // today % 7 + 1 is the next day, wrapping Saturday (7) to Sunday (1), so the posted day
        // always differs from today.
        NotificationCenter2.getInstance().postNotificationName(NotificationCenter2.dayOfWeekSelected, today % 7 + 1);
        AppTestSupport.idle();
        list.performItemClick(weightRow, 0, 0);
        assertEquals("只能修改当天的数据", ShadowToast.getTextOfLatestToast());
        // The refusal started no activity.
        assertEquals(null, shadowOf(host).getNextStartedActivity());
    }

    private static void weigh(String member) {
        // Saves one weight record of 65.00 for the member, with fat 20.0 and BMI 21.22, for the
        // fragments to find in today's slot.
        new HealthStats().saveWeightRecord(new WeightRecord.Builder().buildWeight("65.00").buildFat(20.0f)
                .buildBmi(21.22f).buildUserId(member).build());
    }

    private static FragmentActivity host(Fragment fragment) {
        FragmentActivity host = AppTestSupport.open(FragmentActivity.class);
        // commitNow attaches the fragment at once, and the idle after it runs the work the
        // fragment posted while loading.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        AppTestSupport.idle();
        return host;
    }
}
