/*
 * Shows a seven-row list for the current family member: the latest weight, blood pressure and
 * glucose values for a chosen day of the week, each followed by a trend row, then a device row.
 * Loaders read values from HealthStats and HealthInfoRepository into string fields, and
 * ScheduleAdapter draws those fields, so a loader must either notify the adapter or run before the
 * adapter exists. NotificationCenter2 events drive all later updates. A selected day reloads the
 * metrics for that day, user or member events reload the profile weight, and measurement events
 * reload values for today. Tapping a row opens the matching measure, trend or device activity.
 */
package com.welritor.rhealth.ui.fragment;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.core.NotificationCenter;
import com.welritor.rhealth.R;
import com.welritor.rhealth.db.DBInterface;
import com.welritor.rhealth.db.entities.FamilyMember;
import com.welritor.rhealth.db.entities.HealthInfoEntity;
import com.welritor.rhealth.db.entities.HomeUserEntity;
import com.welritor.rhealth.device.NotificationCenter2;
import com.welritor.rhealth.stats.CurrentUser;
import com.welritor.rhealth.stats.HealthInfoRepository;
import com.welritor.rhealth.stats.HealthStats;
import com.welritor.rhealth.ui.activity.BPMeasureActivity;
import com.welritor.rhealth.ui.activity.GluMeasureActivity;
import com.welritor.rhealth.ui.activity.MyDeviceActivity;
import com.welritor.rhealth.ui.activity.OneDayBpTrendActivity;
import com.welritor.rhealth.ui.activity.OneDayGluTendActivity;
import com.welritor.rhealth.ui.activity.OneDayTrendActivity;
import com.welritor.rhealth.ui.activity.TWeightActivity;
import com.welritor.rhealth.ui.components.WeightMeasureCell;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Observer of NotificationCenter2 events; the fields below hold the values that the adapter reads
 * each time it binds a row.
 */
public class ScheduleFragment extends Fragment implements NotificationCenter.NotificationCenterDelegate {
    private ListView listView;
    /**
     * Row positions are set by assignRows, and both the adapter and the click listener compare
     * list positions against them.
     */
    private int weightRow;
    private int bpMeasureRow;
    private int glucoseMeasureRow;
    private int bpTrendRow;
    private int glucoseTrendRow;
    private int weightTrendRow;
    private int deviceRow;
    private ScheduleAdapter adapter;
    /**
     * Display strings for the measure rows; each is "----" when no record is found.
     */
    private String weightValue;
    private String systolicValue;
    private String diastolicValue;
    private String glucoseValue;
    private WeightMeasureCell weightCell;
    private int itemCount = 0;
    /**
     * A 0-based day index, from Sunday 0 to Saturday 6, starting at today. Loaders receive
     * selectedDayIndex + 1 to get back Calendar's 1 to 7 value.
     */
    private int selectedDayIndex = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
    /**
     * Weight from the member profile, shown as the weight cell's second text.
     */
    private String storedWeight;
    private Map<String, String> valueMap = new HashMap<>();

    private HomeUserEntity currentUser;

    /**
     * Queries with today's Calendar day-of-week rather than selectedDayIndex, so a weight event
     * refreshes today's value even while another day is selected.
     */
    private void reloadWeight() {

        int dayOfWeek = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        HealthInfoEntity weight = new HealthStats().getWeightBefore(dayOfWeek, currentUser.getId());
        weightValue = weight == null ? "----" : weight.getValue();
        adapter.notifyDataSetChanged();
    }

    /**
     * Reads systolic and diastolic records separately for today, with "----" for each missing one,
     * then redraws.
     */
    private void reloadBloodPressure() {
        int dayOfWeek = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        HealthInfoEntity systolic = new HealthInfoRepository().getLatestSystolic(dayOfWeek, currentUser.getId());
        HealthInfoEntity diastolic = new HealthInfoRepository().getLatestDiastolic(dayOfWeek, currentUser.getId());
        systolicValue = systolic == null ? "----" : systolic.getValue();
        diastolicValue = diastolic == null ? "----" : diastolic.getValue();
        adapter.notifyDataSetChanged();
    }

    private void reloadGlucose() {
        int dayOfWeek = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        HealthInfoEntity glucose = new HealthInfoRepository().getLatestGlucose(dayOfWeek, currentUser.getId());
        glucoseValue = glucose == null ? "----" : glucose.getValue();
        adapter.notifyDataSetChanged();
    }
    /**
     * Same query as reloadWeight but for a given day (1 to 7). It ends with notifyDataSetChanged,
     * so it needs the adapter to exist.
     */
    private void loadWeightForDayOrDefault(int dayOfWeek) {
        HealthInfoEntity weight = new HealthStats().getWeightBefore(dayOfWeek, currentUser.getId());
        if(weight == null){
            weightValue = "----";
        }else{
        weightValue = weight.getValue();}
        adapter.notifyDataSetChanged();
    }

    /**
     * Only the systolic result decides the branch: with no systolic record, both fields show
     * "----".
     */
    private void loadBloodPressureOrDefault(int dayofWeek) {
        HealthInfoEntity systolic = new HealthInfoRepository().getLatestSystolic(dayofWeek, currentUser.getId());
        HealthInfoEntity diastolic = new HealthInfoRepository().getLatestDiastolic(dayofWeek, currentUser.getId());
        if(systolic == null){
            systolicValue = "----";
            diastolicValue = "----";
        }else {
        systolicValue = systolic.getValue();
        diastolicValue = diastolic.getValue();}
        adapter.notifyDataSetChanged();
    }

    private void loadGlucoseOrDefault(int dayOfWeek) {
        HealthInfoEntity glucose = new HealthInfoRepository().getLatestGlucose(dayOfWeek, currentUser.getId());
        if(glucose == null){
            glucoseValue = "----";
        }else {
        glucoseValue = glucose.getValue();}
        adapter.notifyDataSetChanged();
    }

    /**
     * Draws rows from the fragment's fields. itemCount stays 0 until assignRows runs, so the list
     * is empty before that.
     */
    class ScheduleAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return itemCount;
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public int getItemViewType(int position) {
            // The measure rows (positions 0, 2 and 4 after assignRows) use WeightMeasureCell, and
            // all other rows use the inflated layout.
            if (position == weightRow || position == glucoseMeasureRow || position == bpMeasureRow) {
                return 1;
            }
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            // Two view types make ListView keep recycled views apart by type, which is what lets
            // getView cast convertView safely for each type.
            return 2;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            int type = getItemViewType(position);
            if (type == 0) {
                if (view == null) {
                    // Inflated with a null root, so the layout's root layout_* attributes are not
                    // applied.
                    view = LayoutInflater.from(getActivity()).inflate(R.layout.schedulea_item_layout, null);
                    // The holder is built once for each new view and stored as its tag, so
                    // recycled views skip the findViewById lookups.
                    ViewHolder holder = new ViewHolder();
                    holder.currentWeightView = (TextView) view.findViewById(R.id.currentweight);
                    holder.standardWeightView = (TextView) view.findViewById(R.id.standardweight);
                    holder.stateView = (TextView) view.findViewById(R.id.state);
                    holder.warningView = (ImageView) view.findViewById(R.id.warning);
                    holder.warningView.setColorFilter(getResources().getColor(R.color.theme_accent_1));
                    holder.leftImageView = (ImageView) view.findViewById(R.id.left_image);
                    holder.textStandardView = (TextView) view.findViewById(R.id.text_standard);
                    holder.xieLineView = (TextView) view.findViewById(R.id.xie_line);
                    view.setTag(holder);
                }
                ViewHolder holder = (ViewHolder) view.getTag();
                // Each trend or device branch hides the same four views and sets only the label,
                // its color and the icon. Recycled views keep their old state, so every branch
                // must set all of these itself.
                if (position == weightTrendRow) {
                    holder.currentWeightView.setVisibility(View.GONE);
                    holder.standardWeightView.setVisibility(View.GONE);
                    holder.textStandardView.setVisibility(View.GONE);
                    holder.xieLineView.setVisibility(View.GONE);
                    holder.stateView.setText(getString(R.string.seeChange));
                    holder.stateView.setTextColor(Color.BLACK);
                    holder.leftImageView.setImageResource(R.drawable.ic_trending_down_black_24dp);
                } else if (position == bpTrendRow) {
                    holder.currentWeightView.setVisibility(View.GONE);
                    holder.standardWeightView.setVisibility(View.GONE);
                    holder.textStandardView.setVisibility(View.GONE);
                    holder.xieLineView.setVisibility(View.GONE);
                    holder.stateView.setText(getString(R.string.blood_pressure));
                    holder.stateView.setTextColor(Color.BLACK);
                    holder.leftImageView.setImageResource(R.drawable.ic_assessment_black_24dp);
                } else if (position == glucoseTrendRow) {
                    holder.currentWeightView.setVisibility(View.GONE);
                    holder.standardWeightView.setVisibility(View.GONE);
                    holder.textStandardView.setVisibility(View.GONE);
                    holder.xieLineView.setVisibility(View.GONE);
                    holder.stateView.setText(getString(R.string.glu_tend));
                    holder.stateView.setTextColor(Color.BLACK);
                    holder.leftImageView.setImageResource(R.drawable.ic_assessment_black_24dp);
                } else if (position == deviceRow) {
                    holder.currentWeightView.setVisibility(View.GONE);
                    holder.standardWeightView.setVisibility(View.GONE);
                    holder.textStandardView.setVisibility(View.GONE);
                    holder.xieLineView.setVisibility(View.GONE);
                    holder.stateView.setText(getString(R.string.my_device));
                    holder.stateView.setTextColor(Color.BLACK);
                    holder.leftImageView.setImageResource(R.drawable.ic_device_hub_black_24dp);
                }
            } else if (type == 1) {
                if (view == null) {
                    // Only new cells are created here; a recycled type-1 view is reused as it is.
                    view = new WeightMeasureCell(getActivity());
                }
                // The weightCell field points at the cell last bound to the weight row. That is
                // the cell whose measureNowText the day-selection handler toggles.
                WeightMeasureCell weightCell = (WeightMeasureCell) view;
                if (position == weightRow) {
                    ScheduleFragment.this.weightCell = weightCell;
                    // measureNowText is visible only when the selected day is today, e.g. index 3
                    // on a Wednesday (DAY_OF_WEEK 4).
                    weightCell.measureNowText.setVisibility(selectedDayIndex + 1 == Calendar.getInstance().get(Calendar.DAY_OF_WEEK) ? View.VISIBLE : View.GONE);
                    weightCell.setCurrentText(weightValue);
                    weightCell.setOrigText(storedWeight);
                } else if (position == bpMeasureRow) {
                    // For blood pressure, the systolic value is the main text and the diastolic
                    // value is the second text.
                    weightCell.setCurrentText(systolicValue);
                    weightCell.setOrigText(diastolicValue);
                    weightCell.setUnitText("血压上次测量结果");
                } else if (position == glucoseMeasureRow) {
                    weightCell.setCurrentText(glucoseValue);
                    // Glucose has only one value, so the second text is set to empty rather than
                    // left as it was on a recycled cell.
                    weightCell.setOrigText("");
                    weightCell.setUnitText("血糖上次测量结果");
                }
            }
            return view;
        }

        class ViewHolder {
            TextView currentWeightView;
            TextView standardWeightView;
            TextView stateView;
            ImageView warningView;
            ImageView leftImageView;
            TextView textStandardView;
            TextView xieLineView;
        }
    }

    /**
     * Numbers the rows in display order: weight 0, weight trend 1, blood pressure 2, its trend 3,
     * glucose 4, its trend 5, device 6. This leaves itemCount at 7. Reordering these lines
     * reorders the list, and the adapter must already exist when this is called.
     */
    public void assignRows() {
        itemCount = 0;
        weightRow = itemCount++;
        weightTrendRow = itemCount++;
        bpMeasureRow = itemCount++;
        bpTrendRow = itemCount++;
        glucoseMeasureRow = itemCount++;
        glucoseTrendRow = itemCount++;
        deviceRow = itemCount++;
        adapter.notifyDataSetChanged();
    }
    /**
     * Variant without notifyDataSetChanged, used by onActivityCreated before the adapter is
     * created. An OrDefault variant would reach a null adapter there.
     */
    public void loadWeightForDay(int dayOfWeek) {
        HealthInfoEntity weight = new HealthStats().getWeightBefore(dayOfWeek, currentUser.getId());
        if(weight != null){
        weightValue = weight.getValue();}
        else {
            weightValue = "----";
        }
    }

    /**
     * As in loadBloodPressureOrDefault, the systolic result alone picks the branch.
     */
    public void loadBloodPressureForDay(int dayofWeek) {
        HealthInfoEntity systolic = new HealthInfoRepository().getLatestSystolic(dayofWeek, currentUser.getId());
        HealthInfoEntity diastolic = new HealthInfoRepository().getLatestDiastolic(dayofWeek, currentUser.getId());
        if (systolic != null) {
            systolicValue = systolic.getValue();
            diastolicValue = diastolic.getValue();
        }
        else
        {
            diastolicValue = "----";
            systolicValue = "----";
        }
    }

    public void loadGlucoseForDay(int dayOfWeek) {
        // This uses getLatestGlucoseByString, whereas reloadGlucose and loadGlucoseOrDefault use
        // getLatestGlucose.
        HealthInfoEntity glucose = new HealthInfoRepository().getLatestGlucoseByString(dayOfWeek, currentUser.getId());
        if (glucose != null) {
            glucoseValue = glucose.getValue();
        }else {
            glucoseValue = "----";
        }
    }

    @Override
    public void didReceivedNotification(int id, Object... args) {
        // Dispatches on the event id; ids not matched by any branch are ignored.
        if (id == NotificationCenter2.weightUpdated) {
            reloadWeight();
        }else if (id == NotificationCenter2.dayOfWeekSelected) {
            // args[0] is the Calendar day-of-week (1 to 7): 4 gives index 3.
            selectedDayIndex = (int) args[0] - 1;
            // weightCell is null until the weight row has been bound once, so the toggle is
            // skipped before the first draw.
            if(weightCell != null) {
                if (selectedDayIndex + 1 != Calendar.getInstance().get(Calendar.DAY_OF_WEEK)) {
                    weightCell.measureNowText.setVisibility(View.GONE);
                } else {
                    weightCell.measureNowText.setVisibility(View.VISIBLE);
                }
            }
            // Re-reads currentUser from CurrentUser before the three loads for the chosen day.
            currentUser = CurrentUser.getInstance().getCurrentUser();
            loadWeightForDayOrDefault(selectedDayIndex+1);
            loadBloodPressureOrDefault(selectedDayIndex+1);
            loadGlucoseOrDefault(selectedDayIndex+1);
            // Keeps the shown day for the click listener, which only opens weight entry when this
            // equals today.
            displayedDayOfWeek= selectedDayIndex+1;
        } else if (id == NotificationCenter2.currentUserChanged) {
            currentUser = CurrentUser.getInstance().getCurrentUser();
            // Re-reads the profile weight for the new user, then loads all three metrics for the
            // currently selected day.
            FamilyMember member = new FamilyMember(currentUser.getId());
            storedWeight = member.getWeight();
            loadWeightForDayOrDefault(selectedDayIndex+1);
            loadBloodPressureOrDefault(selectedDayIndex+1);
            loadGlucoseOrDefault(selectedDayIndex+1);
            adapter.notifyDataSetChanged();
        } else if (id == NotificationCenter2.memberInfoUpdated) {
            // A member-info event changes only the profile weight; the metric values are left as
            // they are.
            currentUser = CurrentUser.getInstance().getCurrentUser();
            FamilyMember member = new FamilyMember(currentUser.getId());
            storedWeight = member.getWeight();
            adapter.notifyDataSetChanged();
        } else if (id == NotificationCenter2.measureDataUpdated) {
            // A general measurement event refreshes all three metrics, each for today's
            // day-of-week.
            reloadWeight();
            reloadBloodPressure();
            reloadGlucose();
        } else if (id == NotificationCenter2.bloodPressureUpdated) {
            reloadBloodPressure();
        } else if (id == NotificationCenter2.glucoseUpdated) {
            reloadGlucose();
        }
    }
    /**
     * The Calendar day-of-week (1 to 7) whose values are on screen; it is set to today in
     * onActivityCreated.
     */
    private int displayedDayOfWeek;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first user comes from DBInterface.loadMy, while the notification handlers later read
        // CurrentUser.
        currentUser = DBInterface.instance().loadMy();
       FamilyMember member = new FamilyMember(currentUser.getId());
        storedWeight = member.getWeight();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("updateData");
        displayedDayOfWeek = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        // Values load before the adapter exists, so these calls use the non-notifying loaders. The
        // adapter then shows the values once assignRows sets itemCount.
        loadWeightForDay(selectedDayIndex+1);
        loadBloodPressureForDay(selectedDayIndex+1);
        loadGlucoseForDay(selectedDayIndex+1);
        adapter = new ScheduleAdapter();
        assignRows();
        // listView was set in onCreateView, which the fragment lifecycle runs before
        // onActivityCreated.
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (i == weightRow) {
                    // Weight can be entered only for today. For example, with Wednesday (4) shown
                    // on a Thursday (5), this shows the canNotModify toast instead.
                    if(Calendar.getInstance().get(Calendar.DAY_OF_WEEK) != displayedDayOfWeek) {
                        Toast.makeText(getActivity(),getString(R.string.canNotModify), Toast.LENGTH_LONG).show();
                    }else {
                    Intent intent = new Intent(getActivity(), TWeightActivity.class);
                    startActivityForResult(intent, 100);}
                } else if (i == weightTrendRow) {
                    Intent intent = new Intent(getActivity(), OneDayTrendActivity.class);
                    // Trend screens receive the 0-based selectedDayIndex, not the 1 to 7 value
                    // that the loaders use.
                    intent.putExtra("dayofweek",selectedDayIndex);
                    startActivity(intent);
                } else if (i == deviceRow) {
                    Intent intent = new Intent(getActivity(), MyDeviceActivity.class);
                    startActivity(intent);
                }
                else if(i == bpMeasureRow){
                    Intent intent = new Intent(getActivity(), BPMeasureActivity.class);
                    startActivity(intent);
                }
                else if(i ==bpTrendRow ){
                    Intent intent = new Intent(getActivity(), OneDayBpTrendActivity.class);
                    intent.putExtra("dayofweek",selectedDayIndex);
                    startActivity(intent);
                }
                else if(i ==glucoseTrendRow ){
                    Intent intent = new Intent(getActivity(), OneDayGluTendActivity.class);
                    intent.putExtra("dayofweek",selectedDayIndex);
                    startActivity(intent);
                }
                else if(i == glucoseMeasureRow){
                    Intent intent = new Intent(getActivity(), GluMeasureActivity.class);
                    startActivity(intent);
                }
            }
        });
        // Registered each time the view is created. Removal happens in both onDestroyView and
        // onDestroy.
        NotificationCenter2.getInstance().addObserver(this, NotificationCenter2.weightUpdated);
        NotificationCenter2.getInstance().addObserver(this, NotificationCenter2.dayOfWeekSelected);
        NotificationCenter2.getInstance().addObserver(this, NotificationCenter2.currentUserChanged);
        NotificationCenter2.getInstance().addObserver(this, NotificationCenter2.memberInfoUpdated);
        NotificationCenter2.getInstance().addObserver(this, NotificationCenter2.bloodPressureUpdated);
        NotificationCenter2.getInstance().addObserver(this, NotificationCenter2.glucoseUpdated);
        NotificationCenter2.getInstance().addObserver(this, NotificationCenter2.measureDataUpdated);


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.schedule_layout, container, false);
        listView = (ListView) fragmentView.findViewById(R.id.list);
        listView.setDivider(null);
        // The divider drawable is removed but its height is kept at 8dp, which leaves an empty 8dp
        // gap between rows.
        listView.setDividerHeight(AndroidUtilities.dp(8));
        listView.setSelector(R.drawable.list_selector);
        // 8dp of padding on the sides and 16dp on top, with none at the bottom.
        listView.setPadding(AndroidUtilities.dp(8), AndroidUtilities.dp(16), AndroidUtilities.dp(8), 0);
        return fragmentView;
    }


    @Override
    public void onDestroy() {
        // Runs after onDestroyView in the fragment lifecycle, so these calls repeat removals that
        // were already made there.
        NotificationCenter2.getInstance().removeObserver(this, NotificationCenter2.weightUpdated);
        NotificationCenter2.getInstance().removeObserver(this, NotificationCenter2.dayOfWeekSelected);
        NotificationCenter2.getInstance().removeObserver(this, NotificationCenter2.currentUserChanged);
        NotificationCenter2.getInstance().removeObserver(this, NotificationCenter2.memberInfoUpdated);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        NotificationCenter2.getInstance().removeObserver(this, NotificationCenter2.weightUpdated);
        NotificationCenter2.getInstance().removeObserver(this, NotificationCenter2.dayOfWeekSelected);
        NotificationCenter2.getInstance().removeObserver(this, NotificationCenter2.memberInfoUpdated);
        NotificationCenter2.getInstance().removeObserver(this, NotificationCenter2.currentUserChanged);
        NotificationCenter2.getInstance().removeObserver(this, NotificationCenter2.bloodPressureUpdated);
        NotificationCenter2.getInstance().removeObserver(this, NotificationCenter2.glucoseUpdated);
        NotificationCenter2.getInstance().removeObserver(this, NotificationCenter2.measureDataUpdated);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

}
