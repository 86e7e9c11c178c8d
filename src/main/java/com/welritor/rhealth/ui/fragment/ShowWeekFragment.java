/*
 * Builds a seven-column grid of this week's body measurements for the current family member, and
 * redraws it on NotificationCenter2 events. refreshChart queries HealthStats for BMI levels and
 * for this week's BMI, weight, fat, bone, muscle, calorie and water records. It packs these into
 * eight numbered sections and passes them, with the selected day index, to HealthGridAdapter.
 * Lifecycle order matters: onCreate makes the adapter and reads the user and ideal weight, and
 * onCreateView builds the RecyclerView. onViewCreated then attaches the adapter and registers
 * observers, and onActivityCreated selects today and draws the first chart.
 */
package com.welritor.rhealth.ui.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.welritor.android.core.NotificationCenter;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.rhealth.R;
import com.welritor.rhealth.db.entities.FamilyMember;
import com.welritor.rhealth.db.entities.HealthInfoEntity;
import com.welritor.rhealth.db.entities.HomeUserEntity;
import com.welritor.rhealth.device.NotificationCenter2;
import com.welritor.rhealth.stats.CurrentUser;
import com.welritor.rhealth.stats.HealthStats;
import com.welritor.rhealth.ui.adapter.HealthGridAdapter;

import java.util.Calendar;
import java.util.List;

public class ShowWeekFragment extends Fragment implements NotificationCenter.NotificationCenterDelegate {
    private RecyclerView recyclerView;
    private HealthGridAdapter weekAdapter;
    private HomeUserEntity currentUser;
    private FamilyMember member;
    /**
     * Height minus 105, so a height of "170" gives 65.0; it is passed as the weight section's
     * reference value. Float.parseFloat throws NumberFormatException on a non-numeric height.
     */
    private float idealWeight;

    /**
     * A 0-based day index (Sunday 0), passed to the adapter together with the sections.
     */
    private int selectedDayIndex = 0;

    /**
     * Every call rebuilds all eight sections from the database, even when an event concerns only
     * one metric.
     */
    private void refreshChart() {
        Resources resources = getResources();
        HealthStats healthStats = new HealthStats();

        // Keys 0 to 7 give the order of the sections in the grid.
        SparseArray<HealthGridAdapter.Section> sections = new SparseArray<>();


        List<HealthStats.BmiLevelItem> levels = healthStats.getBmiLevels(currentUser.getId());
        sections.put(0, new HealthGridAdapter.WeekSection(0, levels));

        List<HealthInfoEntity> bmi = healthStats.getRecordsThisWeek("BMI", currentUser.getId());
        // Each ValueSection gets its key, two colors, a title, the week's records and a reference
        // value: 22 for BMI, idealWeight for weight, and 0 for the other sections.
        sections.put(1, new HealthGridAdapter.ValueSection(1,
                resources.getColor(R.color.md_blue_200),
                resources.getColor(R.color.md_blue_400),
                getString(R.string.bmi), bmi, 22.0f));



        List<HealthInfoEntity> healthInfos = healthStats.getRecordsThisWeek("WEIGHT", currentUser.getId());
        sections.put(2, new HealthGridAdapter.ValueSection(2,
                0xffBBDEFB,
                0xff64B5F6,
                getString(R.string.weight), healthInfos, idealWeight));

        List<HealthInfoEntity> fat = healthStats.getRecordsThisWeek("FAT", currentUser.getId());
        sections.put(3, new HealthGridAdapter.ValueSection(3, 0xfff8bbd0, 0xfff06292,
                getString(R.string.body_fat), fat, 0.0f));

        List<HealthInfoEntity> bones = healthStats.getRecordsThisWeek("BONES", currentUser.getId());
        sections.put(4, new HealthGridAdapter.ValueSection(4, 0xffa3e9a4, 0xff42bd41,
                getString(R.string.bone), bones, 0.0f));

        List<HealthInfoEntity> muscle = healthStats.getRecordsThisWeek("MUSCLE", currentUser.getId());
        sections.put(5, new HealthGridAdapter.ValueSection(5, 0xffffe0b2, 0xffffb74d,
                getString(R.string.muscle), muscle, 0.0f));


        List<HealthInfoEntity> calorie = healthStats.getRecordsThisWeek("CALORIE", currentUser.getId());
        sections.put(6, new HealthGridAdapter.ValueSection(6, 0xfffff9c4, 0xfffff176,
                getString(R.string.kcal), calorie, 0.0f));

        List<HealthInfoEntity> waters = healthStats.getRecordsThisWeek("WATER", currentUser.getId());
        sections.put(7, new HealthGridAdapter.ValueSection(7, 0xffb3e5fc, 0xff4fc3f7,
                getString(R.string.hydration), waters, 0.0f));

        weekAdapter.setData(selectedDayIndex,sections);
    }

    @Override
    public void didReceivedNotification(int id, Object... args) {
        if (id == NotificationCenter2.weightUpdated) {
            refreshChart();
        }else if (id == NotificationCenter2.dayOfWeekSelected) {
            // Converts the 1 to 7 day-of-week to the 0-based index, e.g. 1 (Sunday) gives 0.
            selectedDayIndex = (int) args[0]-1;
            refreshChart();
        }else if(id == NotificationCenter2.currentUserChanged){
            currentUser = CurrentUser.getInstance().getCurrentUser();
            member = new FamilyMember(currentUser.getId());
            // The same height-based ideal weight as in onCreate, recomputed for the new user
            // before redrawing.
            idealWeight = Float.parseFloat(member.getHeight())-105;
            refreshChart();
        } else if (id == NotificationCenter2.measureDataUpdated) {
            refreshChart();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Starts on today, replacing the field's initial 0.
        selectedDayIndex = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) -1 ;
        refreshChart();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is created before any view exists, so the same instance is attached again in
        // onViewCreated each time the view is rebuilt.
        weekAdapter = new HealthGridAdapter(getActivity());
        currentUser = CurrentUser.getInstance().getCurrentUser();
        member = new FamilyMember(currentUser.getId());
        idealWeight = Float.parseFloat(member.getHeight())-105;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout fragmentView = new LinearLayout(getActivity());
        fragmentView.setBackgroundResource(R.color.md_white_1000);
        recyclerView = new RecyclerView(getActivity());
        // Seven columns, one per weekday.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 7));
        fragmentView.addView(recyclerView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        return fragmentView;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Observers are added in onViewCreated, so a recreated view registers them again.
        NotificationCenter2.getInstance().removeObserver(this, NotificationCenter2.currentUserChanged);
        NotificationCenter2.getInstance().removeObserver(this, NotificationCenter2.measureDataUpdated);
        NotificationCenter2.getInstance().removeObserver(this, NotificationCenter2.weightUpdated);
        NotificationCenter2.getInstance().removeObserver(this, NotificationCenter2.dayOfWeekSelected);
        NotificationCenter2.getInstance().removeObserver(this, NotificationCenter2.memberInfoUpdated);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView.setAdapter(weekAdapter);
        NotificationCenter2.getInstance().addObserver(this, NotificationCenter2.weightUpdated);
        NotificationCenter2.getInstance().addObserver(this, NotificationCenter2.dayOfWeekSelected);
        NotificationCenter2.getInstance().addObserver(this, NotificationCenter2.currentUserChanged);
        NotificationCenter2.getInstance().addObserver(this, NotificationCenter2.measureDataUpdated);
    }

}
