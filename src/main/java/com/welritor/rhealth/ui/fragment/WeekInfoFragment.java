/*
 * Shows a weekly list whose rows are picked by integer type codes: type 0 draws a
 * WeightWeekTrendCell, and any other type draws a WeekHealthInfoCell. Each row is bound to the
 * current user's id and the selected day of the week. onCreate reads the saved row list from
 * shared preferences or builds a default, loads the user's height and sex, and creates the
 * adapter, while onCreateView only builds a bare ListView. From then on, NotificationCenter2
 * events change currentDay, cellTypes or the user and refresh the list. The inner adapter reads
 * those fragment fields directly, so a change shows up the next time getView runs.
 */
package com.welritor.rhealth.ui.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.core.NotificationCenter;
import com.welritor.rhealth.AppApplication;
import com.welritor.rhealth.db.DBInterface;
import com.welritor.rhealth.db.entities.FamilyMember;
import com.welritor.rhealth.db.entities.HomeUserEntity;
import com.welritor.rhealth.library.util.NumberValidator;
import com.welritor.rhealth.device.NotificationCenter2;
import com.welritor.rhealth.stats.CurrentUser;
import com.welritor.rhealth.ui.cell.WeekHealthInfoCell;
import com.welritor.rhealth.ui.cell.WeightWeekTrendCell;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class WeekInfoFragment extends Fragment implements NotificationCenter.NotificationCenterDelegate {

    /**
     * Rows are display-only because isEnabled is false at every position. getItem and getItemId
     * return placeholders, and a row is identified only by its position in cellTypes.
     */
    class WeekInfoAdapter extends BaseAdapter {

        private Context context;

        public WeekInfoAdapter(Context context) {
            this.context = context;
        }

        @Override
        public boolean isEnabled(int i) {
            return false;
        }

        @Override
        public int getCount() {
            return cellTypes.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public int getItemViewType(int position) {
            // The view type is the stored type code itself, and getView uses it to choose the cell
            // class.
            return cellTypes.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            View view = null;
            int pos = getItemViewType(position);
            if (pos == 0) {
                // A recycled view is reused only when it already has the right class; otherwise a
                // new cell is built. This way a position whose type changed never gets the wrong
                // cell.
                if (convertView instanceof WeightWeekTrendCell) {
                    view = convertView;
                } else {
                    view = new WeightWeekTrendCell(context);
                }
                ((WeightWeekTrendCell) view).setValues(cellTypes.get(position), user.getId(), currentDay);
            } else {
                // Every type other than 0 lands here, and its own code goes into setValues so the
                // cell can tell which kind of data it shows.
                if (convertView instanceof WeekHealthInfoCell) {
                    view = convertView;
                } else {
                    view = new WeekHealthInfoCell(context);
                }
                if (pos == 1) {
                    ((WeekHealthInfoCell) view).setValues(cellTypes.get(position), user.getId(), currentDay);
                } else {
                    ((WeekHealthInfoCell) view).setValues(cellTypes.get(position), user.getId(), currentDay);
                }
            }

            return view;
        }

    }

    private WeekInfoAdapter adapter;

    private ListView listView;

    private HomeUserEntity user;

    private float idealWeight;
    private float bmi;

    private int currentDay;

    /**
     * Type codes of the rows in display order. A cellTypesChanged notification replaces the whole
     * list.
     */
    private List<Integer> cellTypes;

    private FamilyMember member;

    private int sex;

    private NumberValidator sexValidator;

    /**
     * Index 0 holds the ideal weight, and index 1 holds that weight divided by height squared,
     * times 10000.
     */
    private float[] summaryValues = {0, 0};

    private final int appMode = AppApplication.getChannelCode();

    /**
     * Ideal weight depends on sex (0 female, 1 male). For h = 170, sex 0 gives 0.6 * (170 - 70) =
     * 60. Any other value, including a non-numeric one that falls back to 1, gives 0.7 * (170 -
     * 80) = 63. A height that is not a number throws NumberFormatException here.
     */
    private void updateUserInfo() {
        user = CurrentUser.getInstance().getCurrentUser();
        member = new FamilyMember(user.getId());
        float h = Float.parseFloat(member.getHeight());

        String sexString = member.getSex();
        sex = sexValidator.isDecimal(sexString) ? new Integer(sexString) : 1;
        if (sex == 0) {
            idealWeight = (float) (0.6 * (h - 70));
        } else {
            idealWeight = (float) (0.7 * (h - 80));
        }
        // For h = 170 and sex 0, this is 60 / 28900 ≈ 0.002076, which summaryValues[1] stores as
        // about 20.76.
        bmi = idealWeight / (h * h);
        summaryValues[0] = idealWeight;
        summaryValues[1] = bmi * 10000;
    }

    @Override
    public void didReceivedNotification(int id, Object... args) {
        if (id == NotificationCenter2.recordsUpdated || id == NotificationCenter2.measureUpdated ||
                id == NotificationCenter2.dataUpdated) {
            adapter.notifyDataSetChanged();
        } else if (id == NotificationCenter2.currentDayChanged) {
            currentDay = (int) args[0];
            // getChildAt only returns rows that are currently laid out and gives null for higher
            // indices. instanceof is false for null, so those rows are skipped here and receive
            // currentDay when getView binds them later.
            int count = listView.getCount();
            for (int i = 0; i < count; i++) {
                View cell = listView.getChildAt(i);
                if (cell instanceof WeightWeekTrendCell) {
                    ((WeightWeekTrendCell) cell).setCurrentDay(currentDay);
                } else if (cell instanceof WeekHealthInfoCell) {
                    ((WeekHealthInfoCell) cell).setCurrentDay(currentDay);
                }
            }
        } else if (id == NotificationCenter2.cellTypesChanged) {
            // The sender's list becomes the adapter's source directly, and the refresh below
            // redraws the rows from it.
            cellTypes = (List<Integer>) args[0];
            adapter.notifyDataSetChanged();
        } else if (id == NotificationCenter2.userInfoChanged) {
            // Height and sex are reloaded before the refresh so that rows bound afterwards use the
            // new user's id.
            updateUserInfo();
            adapter.notifyDataSetChanged();
        } else if (id == NotificationCenter2.reloadList) {
            // This is the only place the list receives an adapter, so rows first appear when a
            // reloadList notification arrives. Setting it again rebuilds every row.
            listView.setAdapter(adapter);
        } else {
            // Any other notification id falls back to a plain refresh.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Observers are registered before super.onCreate and removed one by one in onDestroy. A
        // new notification id added here needs a matching removeObserver there.
        NotificationCenter2.getInstance().addObserver(this, NotificationCenter2.currentDayChanged);
        NotificationCenter2.getInstance().addObserver(this, NotificationCenter2.cellTypesChanged);
        NotificationCenter2.getInstance().addObserver(this, NotificationCenter2.userInfoChanged);
        NotificationCenter2.getInstance().addObserver(this, NotificationCenter2.recordsUpdated);
        NotificationCenter2.getInstance().addObserver(this, NotificationCenter2.measureUpdated);
        NotificationCenter2.getInstance().addObserver(this, NotificationCenter2.dataUpdated);
        NotificationCenter2.getInstance().addObserver(this, NotificationCenter2.reloadList);
        super.onCreate(savedInstanceState);
        Calendar c = Calendar.getInstance();
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday).
        currentDay = c.get(Calendar.DAY_OF_WEEK);
        sexValidator = new NumberValidator();
        updateUserInfo();
        cellTypes = new ArrayList<>();
        // The saved format is "type:flag;type:flag". For example, "0:true;1:false;2:true" yields
        // [0, 2]. Every entry must contain a colon and a numeric type.
        // The file OneDayDataFragment writes, keyed by the own member's id.
        SharedPreferences preferences = getActivity().getSharedPreferences("typesText:" + DBInterface.instance().loadMy().getId(), 0);
        String cellTypesString = preferences.getString("typesText", null);
        if (cellTypesString != null) {
            String[] cellTypesArray = cellTypesString.split(";");
            for (int i = 0; i < cellTypesArray.length; i++) {
                String[] type = cellTypesArray[i].split(":");
                // Only entries flagged true become rows. Boolean.parseBoolean treats anything
                // other than "true" (ignoring case) as false.
                if (Boolean.parseBoolean(type[1])) {
                    cellTypes.add(Integer.parseInt(type[0]));
                }
            }
        } else {
            // When nothing is saved, only the trend row is shown if appMode is 1; otherwise rows
            // 0, 1 and 2 are shown.
            cellTypes.add(0);
            if (appMode != 1) {
                cellTypes.add(1);
                cellTypes.add(2);
            }
        }
        adapter = new WeekInfoAdapter(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = new ListView(getActivity());
        listView.setDivider(null);
        // This must come after setDivider(null), which sets the divider height to zero. The 8 dp
        // then leaves an empty gap between rows.
        listView.setDividerHeight(AndroidUtilities.dp(8));
        return listView;
    }

    @Override
    public void onDestroy() {
        NotificationCenter2.getInstance().removeObserver(this, NotificationCenter2.currentDayChanged);
        NotificationCenter2.getInstance().removeObserver(this, NotificationCenter2.cellTypesChanged);
        NotificationCenter2.getInstance().removeObserver(this, NotificationCenter2.userInfoChanged);
        NotificationCenter2.getInstance().removeObserver(this, NotificationCenter2.recordsUpdated);
        NotificationCenter2.getInstance().removeObserver(this, NotificationCenter2.measureUpdated);
        NotificationCenter2.getInstance().removeObserver(this, NotificationCenter2.dataUpdated);
        NotificationCenter2.getInstance().removeObserver(this, NotificationCenter2.reloadList);
        super.onDestroy();
    }

}
