/*
 * Shows one weekday's health readings for the current user as a list of cells, one per chosen
 * health type (ids 0, 1 and 2). Outside channel 1 the list also has a leading row with the latest
 * physical bill date. The parallel lists typeIds and typeChecked hold the order and visibility of
 * the types: onCreateView loads them from per-user preferences, the drag-sort list edits them in
 * edit mode, and onDestroy writes them back. NotificationCenter2 events drive redraws:
 * didReceivedNotification records in refreshedIds which type ids must reload, and
 * InfoAdapter.getView consumes those ids as it rebinds cells. A swipe refresh syncs health data
 * and bills, and the sync-result notification stops the spinner.
 */
package com.welritor.rhealth.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mobeta.android.dslv.DragSortListView;
import com.welritor.android.AndroidUtilities;
import com.welritor.android.core.NotificationCenter;
import com.welritor.android.rx.RxObservable;
import com.welritor.rhealth.AppApplication;
import com.welritor.rhealth.R;
import com.welritor.rhealth.db.DBInterface;
import com.welritor.rhealth.db.entities.HomeUserEntity;
import com.welritor.rhealth.db.entities.PhysicalBillEntity;
import com.welritor.rhealth.device.NotificationCenter2;
import com.welritor.rhealth.stats.CurrentUser;
import com.welritor.rhealth.stats.HealthStore;
import com.welritor.rhealth.stats.PhysicalBillSync;
import com.welritor.rhealth.sync.HealthDataSync;
import com.welritor.rhealth.ui.activity.BPMeasureActivity;
import com.welritor.rhealth.ui.activity.GluMeasureActivity;
import com.welritor.rhealth.ui.activity.MainActivity;
import com.welritor.rhealth.ui.activity.OneDayBpTrendActivity;
import com.welritor.rhealth.ui.activity.OneDayGluTendActivity;
import com.welritor.rhealth.ui.activity.OneDayTrendActivity;
import com.welritor.rhealth.ui.activity.WeightMeasureActivity;
import com.welritor.rhealth.ui.cell.AdviceAndBillCell;
import com.welritor.rhealth.ui.cell.HealthInfoBaseCell;
import com.welritor.rhealth.ui.cell.HealthInfoCell;
import com.welritor.rhealth.ui.cell.SingleHealthInfoCell;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 类描述：一天的数据
 */
public class OneDayDataFragment extends Fragment implements NotificationCenter.NotificationCenterDelegate {
    /**
     * Owner of the stored type layout; its id keys the preferences file, while currentUser decides
     * whose readings the cells load.
     */
    private HomeUserEntity myUser;
    /**
     * User whose readings and latest bill are shown; it is read again on a background thread after
     * currentUserChanged.
     */
    private HomeUserEntity currentUser;
    /**
     * Visible only in edit mode; its rows come from TypeAdapter and can be reordered by dragging.
     */
    private DragSortListView dragList;
    /**
     * Shows InfoAdapter's reading cells while not in edit mode.
     */
    private ListView typeList;
    private TypeAdapter typeAdapter;
    private InfoAdapter infoAdapter;
    private TextView tipText;
    private TextView completeText;
    /**
     * Type ids whose cells must reload their values on the next bind; filled by
     * didReceivedNotification and drained by InfoAdapter.getView.
     */
    private List<Integer> refreshedIds;
    /**
     * Creation date of the latest physical bill, or null when there is none; the first row shows
     * it with its last three characters dropped.
     */
    private String billDate;
    /**
     * Ordered type ids; typeChecked.get(i) says whether typeIds.get(i) is shown, so the two lists
     * must change together and keep the same size.
     */
    private List<Integer> typeIds;
    private List<Boolean> typeChecked;

    /**
     * Calendar.DAY_OF_WEEK value (1 = Sunday to 7 = Saturday) of the day being shown; it is passed
     * to every cell and to the screens opened from them.
     */
    private int dayOfWeek;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Read once; the value 1 selects the single-cell layout with no bill row, no settings row,
     * only type 0 by default and no saving of the type layout.
     */
    private final int cellMode = AppApplication.getChannelCode();
    /**
     * Tracks the mode flipped by toggleEdit; setEditMode itself does not update it.
     */
    private boolean editing = false;

    /**
     * Counts the shown types, e.g. typeChecked [true, false, true] gives 2. InfoAdapter uses it to
     * size the list, and the click guard uses it to keep the last shown type from being hidden.
     */
    private int countChecked() {
        int count = 0;
        for (Boolean i :
                typeChecked) {
            if (i) count++;
        }
        return count;
    }

    /**
     * Starts the spinner, then runs the bill sync and the health data sync independently. The
     * spinner stops only when the healthDataSynced notification, posted for both outcomes, reaches
     * didReceivedNotification.
     */
    private void refreshData() {
        // Posted rather than called directly, so it runs on the UI thread after any pending layout
        // of the refresh layout.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        });
        loadBillDate();
        HealthDataSync.getInstance().syncHealthData(getActivity(), new HealthDataSync.SyncCallback() {

            @Override
            public void onSuccess() {
                Log.e("ifSuccess", "true");
                // The boolean tells the receiver whether to redraw; false only stops the spinner.
                NotificationCenter2.getInstance().postNotificationName(NotificationCenter2.healthDataSynced, true);
            }

            @Override
            public void onFailure() {
                Log.e("ifSuccess", "false");
                NotificationCenter2.getInstance().postNotificationName(NotificationCenter2.healthDataSynced, false);
            }
        });
    }

    /**
     * Takes the bill returned by the sync, or falls back to the latest locally stored bill for the
     * current user when the sync returns none. If both are null, billDate keeps its old value.
     */
    private void loadBillDate() {
        PhysicalBillSync.syncPhysicalBills(getActivity(), new PhysicalBillSync.ResultCallback<PhysicalBillEntity>() {
            @Override
            public void onResult(PhysicalBillEntity result, PhysicalBillSync.PhysicalSyncException exception) {
                if (result == null) {
                    result = HealthStore.queryLatestPhysicalBill(CurrentUser.getInstance().getCurrentUserId());
                }
                if (result != null) {
                    billDate = result.getCreateDate();
                    infoAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Flips between edit and view mode; it is the click action of the complete text.
     */
    public void toggleEdit() {
        editing = !editing;
        setEditMode(editing);
    }

    /**
     * Entering edit mode swaps in the drag list; leaving it redraws the reading cells with the new
     * order and visibility and broadcasts the shown ids.
     */
    public void setEditMode(boolean enable) {
        if (enable) {
            typeAdapter.notifyDataSetChanged();
            typeList.setVisibility(View.GONE);
            dragList.setVisibility(View.VISIBLE);
            tipText.setText("选择类型或按住图标拖拽排序");
            completeText.setText("点击完成");
        } else {
            completeText.setText("点击修改");
            dragList.setVisibility(View.GONE);
            typeList.setVisibility(View.VISIBLE);
            tipText.setText("自定义显示健康信息类型");
            infoAdapter.notifyDataSetChanged();
            // Collects the checked ids in list order, e.g. typeIds [2, 0, 1] with typeChecked
            // [true, false, true] gives [2, 1].
            List<Integer> changedTypes = new ArrayList<>();
            for (int i = 0; i < typeIds.size(); i++) {
                if (typeChecked.get(i)) {
                    changedTypes.add(typeIds.get(i));
                }
            }
            NotificationCenter2.getInstance().postNotificationName(NotificationCenter2.healthTypesChanged, changedTypes);
        }
    }

    @Override
    public void didReceivedNotification(int id, Object... args) {
        if (refreshedIds == null) {
            refreshedIds = new ArrayList<>();
        }
        // Cleared on every notification, so any ids that getView has not yet consumed from an
        // earlier notification are dropped.
        refreshedIds.clear();
        // These three events carry the affected type id as their first argument, and only that
        // cell reloads; without an argument nothing is redrawn.
        if (id == NotificationCenter2.healthDataSaved || id == NotificationCenter2.healthDataUpdated || id == NotificationCenter2.healthDataChanged) {
            if (args != null && args.length > 0) {
                Integer i = (Integer) args[0];
                refreshedIds.add(i);
            } else return;
        } else if (id == NotificationCenter2.physicalBillChanged) {
            //查询最新的体检报告日期
            PhysicalBillEntity entity = HealthStore.queryLatestPhysicalBill(CurrentUser.getInstance().getCurrentUserId());
            // Unlike the currentUserChanged branch, a null result here leaves the earlier billDate
            // in place.
            if (entity != null) {
                billDate = entity.getCreateDate();
                infoAdapter.notifyDataSetChanged();
            }
            return;
        } else {
            // All other events queue all three types for reloading.
            refreshedIds.add(0);
            refreshedIds.add(1);
            refreshedIds.add(2);
            if (id == NotificationCenter2.healthDataSynced) {
                refreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(false);
                    }
                });
                // After a failed sync the spinner stops, but the list is not redrawn.
                if (!(boolean) args[0]) {
                    return;
                }
            } else if (id == NotificationCenter2.dayOfWeekChanged) {
                // The new day replaces dayOfWeek; every visible cell re-queries with it because
                // all three ids were queued above.
                dayOfWeek = (int) args[0];
            } else if (id == NotificationCenter2.currentUserChanged) {
                // Runs after a delay of 1500 ms passed to runOnUIThread. The user and bill lookup
                // runs on an io thread, and the result is applied on the main thread, which then
                // redraws the list and asks MainActivity to hide its progress.
                AndroidUtilities.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        // just(null) emits a single item, so the map step runs once on the io
                        // scheduler.
                        RxObservable.just(null).observeOn(Schedulers.io())
                                .map(new Func1<Object, PhysicalBillEntity>() {
                                    @Override
                                    public PhysicalBillEntity call(Object o) {
                                        currentUser = CurrentUser.getInstance().getCurrentUser();
                                        PhysicalBillEntity entity = HealthStore.queryLatestPhysicalBill(
                                                currentUser.getId());
                                        return entity;
                                    }
                                })
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Action1<PhysicalBillEntity>() {
                                    @Override
                                    public void call(PhysicalBillEntity entity) {
                                        if (entity != null) {
                                            billDate = entity.getCreateDate();
                                        } else {
                                            // Cleared so the new user is not shown the previous
                                            // user's bill date.
                                            billDate = null;
                                        }
                                        // This redraw also consumes the three queued ids, so the
                                        // cells reload with the new currentUser id.
                                        infoAdapter.notifyDataSetChanged();
                                        ((MainActivity) getActivity()).needHideProgress();
                                    }
                                }, new Action1<Throwable>() {
                                    @Override
                                    public void call(Throwable throwable) {

                                    }
                                });
                    }
                }, 1500);
                // Returns here because the redraw happens inside the delayed task.
                return;
            }
        }

        // Triggers getView for the visible rows, where ids queued in refreshedIds make their cells
        // reload.
        infoAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registers for the seven events that didReceivedNotification handles; onDestroy removes
        // the same seven.
        NotificationCenter2.getInstance().addObserver(this, NotificationCenter2.dayOfWeekChanged);
        NotificationCenter2.getInstance().addObserver(this, NotificationCenter2.healthDataSaved);
        NotificationCenter2.getInstance().addObserver(this, NotificationCenter2.healthDataUpdated);
        NotificationCenter2.getInstance().addObserver(this, NotificationCenter2.healthDataChanged);
        NotificationCenter2.getInstance().addObserver(this, NotificationCenter2.currentUserChanged);
        NotificationCenter2.getInstance().addObserver(this, NotificationCenter2.healthDataSynced);
        NotificationCenter2.getInstance().addObserver(this, NotificationCenter2.physicalBillChanged);
        super.onCreate(savedInstanceState);
    }

    private DragSortListView.DropListener dropListener =
            new DragSortListView.DropListener() {
                @Override
                public void drop(int from, int to) {
                    // Moves the entry at from to position to, shifting the ones between them,
                    // so [0,1,2] dropped from 0 to 2 becomes [1,2,0]. typeIds and typeChecked are
                    // moved together because every adapter pairs them by index.
                    if (from != to) {
                        Integer item = typeIds.remove(from);
                        typeIds.add(to, item);
                        Boolean bItem = typeChecked.remove(from);
                        typeChecked.add(to, bItem);
                        typeAdapter.notifyDataSetChanged();
                    }
                }
            };

    private DragSortListView.RemoveListener removeListener =
            new DragSortListView.RemoveListener() {
                @Override
                public void remove(int which) {
                    if (typeIds.size() == 2) {
                        dragList.setDragEnabled(false);
                    }
                    typeIds.remove(which);
                    typeAdapter.notifyDataSetChanged();
                }
            };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.schedule_layout_test, null);
        if (cellMode == 1) {
            FrameLayout settingRow = (FrameLayout) v.findViewById(R.id.setting_row);
            settingRow.setVisibility(View.GONE);
        }
        currentUser = CurrentUser.getInstance().getCurrentUser();
        myUser = DBInterface.instance().loadMy();
        dragList = (DragSortListView) v.findViewById(R.id.dslvList);
        typeList = (ListView) v.findViewById(R.id.listView);
        typeList.setDivider(null);
        typeList.setDividerHeight(AndroidUtilities.dp(8));

        tipText = (TextView) v.findViewById(R.id.edit_text);

        ImageView settingImage = (ImageView) v.findViewById(R.id.setting_image);
        settingImage.setColorFilter(getResources().getColor(R.color.md_grey_600));
        settingImage.setImageResource(R.drawable.ic_settings_white_24dp);

        completeText = (TextView) v.findViewById(R.id.complete_text);
        completeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleEdit();
            }
        });

        // Starts on today's weekday; a dayOfWeekChanged notification replaces it later.
        Calendar calendar = Calendar.getInstance();
        dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);

        refreshedIds = new ArrayList<>();

        typeIds = new ArrayList<>();
        typeChecked = new ArrayList<>();
        // Keyed by myUser's id, so each local owner keeps a separate layout. The stored value is
        // id:checked pairs, each ended by a semicolon: "2:true;0:false;" becomes typeIds [2, 0]
        // and typeChecked [true, false], and split drops the empty string after the last
        // semicolon.
        SharedPreferences prefs = getActivity().getSharedPreferences("typesText:" + myUser.getId(), Context.MODE_PRIVATE);
        String typesString = prefs.getString("typesText", null);
        if (typesString != null) {
            String[] typesWithChecked = typesString.split(";");
            for (int i = 0; i < typesWithChecked.length; i++) {
                String[] typeWithChecked = typesWithChecked[i].split(":");
                typeIds.add(Integer.parseInt(typeWithChecked[0]));
                typeChecked.add(Boolean.parseBoolean(typeWithChecked[1]));
            }
        } else {
            // Default when nothing is stored: type 0 alone in channel 1, otherwise types 0, 1 and
            // 2, all shown.
            typeIds.add(0);
            typeChecked.add(true);
            if (cellMode != 1) {
                typeIds.add(1);
                typeIds.add(2);
                typeChecked.add(true);
                typeChecked.add(true);
            }
        }
        typeAdapter = new TypeAdapter(getActivity());
        infoAdapter = new InfoAdapter(getActivity());
        typeList.setAdapter(infoAdapter);
        dragList.setDropListener(dropListener);
        dragList.setDragEnabled(true);
        dragList.setAdapter(typeAdapter);
        dragList.setDragEnabled(true);
        dragList.setDivider(null);
        dragList.setDividerHeight(8);
        // Toggles a type's visibility in edit mode. The icon is recolored here directly, and the
        // reading list sees the change only when edit mode ends.
        dragList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ImageView clickIcon = (ImageView) view.findViewById(R.id.click);
                if (typeChecked.get(position)) {
                    // Refuses to hide the last shown type, so InfoAdapter always has at least one
                    // reading cell.
                    if (countChecked() < 2) {
                        Toast.makeText(getContext(), "请至少保留一种健康信息！", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    clickIcon.setColorFilter(getResources().getColor(R.color.md_grey_300));
                } else {
                    clickIcon.setColorFilter(getResources().getColor(R.color.md_green_300));
                }
                typeChecked.set(position, !typeChecked.get(position));
            }
        });
        // Opens a screen for the tapped reading cell; the bill row is not a HealthInfoBaseCell and
        // is ignored.
        typeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (view instanceof HealthInfoBaseCell) {
                    int type = ((HealthInfoBaseCell) view).getType();
                    // measure only when the cell is empty and the shown day is today
                    boolean ifMeasure = false;
                    if (((HealthInfoBaseCell) view).isEmpty()) {
                        Calendar today = Calendar.getInstance();
                        ifMeasure = dayOfWeek == today.get(Calendar.DAY_OF_WEEK);
                    }
                    Intent i = null;
                    // An empty cell on today's weekday opens the measuring screen for its type;
                    // any other cell opens that type's one-day trend screen.
                    if (type == 0) {
                        i = new Intent(getActivity(), ifMeasure ? WeightMeasureActivity.class : OneDayTrendActivity.class);
                    } else if (type == 1) {
                        i = new Intent(getActivity(), ifMeasure ? BPMeasureActivity.class : OneDayBpTrendActivity.class);
                    } else if (type == 2) {
                        i = new Intent(getActivity(), ifMeasure ? GluMeasureActivity.class : OneDayGluTendActivity.class);
                    }
                    if (i != null) {
                        // Passes the shown weekday so the opened screen works on the same day.
                        i.putExtra("dayofweek", dayOfWeek);
                        startActivity(i);
                    }
                }
            }
        });

        refreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });
        // Loads data once as the view is created, so the spinner shows immediately.
        refreshData();
        return v;
    }

    @Override
    public void onDestroy() {
        NotificationCenter2.getInstance().removeObserver(this, NotificationCenter2.dayOfWeekChanged);
        NotificationCenter2.getInstance().removeObserver(this, NotificationCenter2.healthDataSaved);
        NotificationCenter2.getInstance().removeObserver(this, NotificationCenter2.healthDataUpdated);
        NotificationCenter2.getInstance().removeObserver(this, NotificationCenter2.healthDataChanged);
        NotificationCenter2.getInstance().removeObserver(this, NotificationCenter2.currentUserChanged);
        NotificationCenter2.getInstance().removeObserver(this, NotificationCenter2.healthDataSynced);
        NotificationCenter2.getInstance().removeObserver(this, NotificationCenter2.physicalBillChanged);
        if (cellMode != 1) {
            SharedPreferences.Editor editor = getActivity().getSharedPreferences("typesText:" + myUser.getId(), Context.MODE_PRIVATE).edit();
            // Cleared first so only the current layout remains; commit writes synchronously before
            // the fragment goes away.
            editor.clear();
            StringBuffer typesString = new StringBuffer();
            for (int i = 0; i < typeIds.size(); i++) {
                typesString.append(String.valueOf(typeIds.get(i)) + ":");
                typesString.append(String.valueOf(typeChecked.get(i)) + ";");
            }
            editor.putString("typesText", typesString.toString());
            editor.commit();
        }
        super.onDestroy();
    }

    /**
     * Builds the view-mode list: outside channel 1, row 0 is the bill cell (view type 1), and
     * every other row is the reading cell of a shown type (view type 0).
     */
    class InfoAdapter extends BaseAdapter {
        private Context context;

        public InfoAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            // One row per shown type, plus the bill row outside channel 1; e.g. two shown types
            // give 3 rows.
            if (cellMode == 1) return countChecked();
            else return countChecked() + 1;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // Only row 0, and only outside channel 1, is the bill cell; every other row is a
            // reading cell.
            return (cellMode == 1 || position != 0) ? 0 : 1;
        }

        @Override
        public int getViewTypeCount() {
            return (cellMode == 1) ? 1 : 2;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position);
            if (type == 1) {
                AdviceAndBillCell cell;
                if (!(convertView instanceof AdviceAndBillCell)) {
                    convertView = new AdviceAndBillCell(context);
                }
                cell = (AdviceAndBillCell) convertView;
                convertView.setBackgroundColor(0xfff0f0f0);
                // Drops the last three characters of billDate, e.g. a 19-character date shows as
                // its first 16.
                cell.setBillInfo(billDate == null ? "暂时没有体检报告" : billDate.substring(0, billDate.length() - 3));
            } else if (type == 0) {
                // Rebuilt on every call from the parallel lists, so row positions follow the
                // current order of the checked ids.
                List<Integer> newTypeList = new ArrayList<>();
                for (int i = 0; i < typeIds.size(); i++) {
                    if (typeChecked.get(i)) newTypeList.add(typeIds.get(i));
                }
                // Channel 1 has no bill row, so the position maps straight to newTypeList;
                // otherwise position 1 maps to index 0.
                if (cellMode == 1) {
                    Integer id = newTypeList.get(position);
                    SingleHealthInfoCell cell;
                    // A cell loads its values when it is newly made or when a recycled cell last
                    // held another id; the tag stores the id for that check.
                    if (!(convertView instanceof SingleHealthInfoCell)) {
                        convertView = new SingleHealthInfoCell(context);
                        convertView.setTag(id);
                        cell = (SingleHealthInfoCell) convertView;
                        cell.setValues(id, currentUser.getId(), dayOfWeek);
                    } else {
                        cell = (SingleHealthInfoCell) convertView;
                        if (convertView.getTag() != id) {
                            convertView.setTag(id);
                            cell.setValues(id, currentUser.getId(), dayOfWeek);
                        }
                    }
                    // A queued id forces a reload even for an unchanged cell. Removing it stops
                    // later binds of the same row from reloading again, and because id is an
                    // Integer, remove(Object) removes that value rather than an index.
                    if (refreshedIds.contains(id)) {
                        cell.setValues(id, currentUser.getId(), dayOfWeek);
                        refreshedIds.remove(id);
                    }
                } else {
                    Integer id = newTypeList.get(position - 1);
                    HealthInfoCell cell;
                    if (!(convertView instanceof HealthInfoCell)) {
                        convertView = new HealthInfoCell(context);
                        convertView.setTag(id);
                        cell = (HealthInfoCell) convertView;
                        cell.setValues(id, currentUser.getId(), dayOfWeek);
                    } else {
                        cell = (HealthInfoCell) convertView;
                        if (convertView.getTag() != id) {
                            convertView.setTag(id);
                            cell.setValues(id, currentUser.getId(), dayOfWeek);
                        }
                    }
                    if (refreshedIds.contains(id)) {
                        cell.setValues(id, currentUser.getId(), dayOfWeek);
                        refreshedIds.remove(id);
                    }
                }
            }
            return convertView;
        }
    }

    /**
     * Backs the edit-mode drag list, with one row per entry of typeIds in the current order,
     * including hidden types.
     */
    public class TypeAdapter extends BaseAdapter {
        private Context context;

        public TypeAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return typeIds.size();
        }

        @Override
        public Object getItem(int position) {
            return typeIds.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows keep their ViewHolder in the tag, so the view lookups run once per row
            // view.
            if (convertView == null) {
                ViewHolder holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.drag_sort_listview_item, parent, false);
                holder.titleView = (TextView) convertView.findViewById(R.id.tvTitle);
                holder.clickIcon = (ImageView) convertView.findViewById(R.id.click);
                holder.dragHandle = (LinearLayout) convertView.findViewById(R.id.drag_handle);
                holder.typeIcon = (ImageView) convertView.findViewById(R.id.health_type_icon);
                convertView.setTag(holder);
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();
            // Green marks a shown type and grey a hidden one, the same colors the drag list's
            // click handler sets.
            if (typeChecked.get(position)) {
                holder.clickIcon.setColorFilter(getResources().getColor(R.color.md_green_300));
            } else {
                holder.clickIcon.setColorFilter(getResources().getColor(R.color.md_grey_300));
            }
            // The titles are weight (体重), blood pressure (血压) and blood glucose (血糖) for ids 0, 1
            // and 2.
            if (typeIds.get(position) == 0) {
                holder.titleView.setText("体重");
                holder.typeIcon.setImageResource(R.drawable.icon_weight_48);
            } else if (typeIds.get(position) == 1) {
                holder.titleView.setText("血压");
                holder.typeIcon.setImageResource(R.drawable.icon_bp_48);
            } else if (typeIds.get(position) == 2) {
                holder.titleView.setText("血糖");
                holder.typeIcon.setImageResource(R.drawable.icon_glu_48);
            }
            return convertView;
        }

        class ViewHolder {
            TextView titleView;
            ImageView typeIcon;
            ImageView clickIcon;
            LinearLayout dragHandle;
        }
    }
}
