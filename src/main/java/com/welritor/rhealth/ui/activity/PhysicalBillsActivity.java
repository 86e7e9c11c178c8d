/*
 * Lists the current user's physical-exam bills and opens one in BillInfoActivity when it is
 * tapped. onCreate reads the intent extras, then initViews builds the whole layout in code. That
 * layout is an action bar, a SwipeRefreshLayout wrapping a ListView, and an empty-state TextView
 * stacked in the same FrameLayout. loadBills queries HealthStore on an io thread and hands the
 * list to PhysicalBillAdapter on the main thread, toggling the empty text and the refresh spinner.
 * A pull gesture runs syncBills, which asks PhysicalBillSync to sync and then reloads from the
 * local store whatever the sync result.
 */
package com.welritor.rhealth.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.rx.RxObservable;
import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.ActionBar.ActionBarLayout;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.ui.base.BaseActionBarActivity;
import com.welritor.rhealth.R;
import com.welritor.rhealth.db.entities.PhysicalBillEntity;
import com.welritor.rhealth.device.NotificationCenter2;
import com.welritor.rhealth.stats.CurrentUser;
import com.welritor.rhealth.stats.HealthStore;
import com.welritor.rhealth.stats.PhysicalBillSync;
import com.welritor.rhealth.ui.cell.PhysicalBillCell;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class PhysicalBillsActivity extends BaseActionBarActivity {
    /**
     * Read from the "phone" extra in readIntentExtras; it is null when the extra is missing.
     */
    private String phone;
    private ListView listView;
    private SwipeRefreshLayout refreshLayout;
    private PhysicalBillAdapter adapter;
    private TextView emptyText;

    private void readIntentExtras() {
        Intent intent = getIntent();
        phone = intent.getStringExtra("phone");
    }

    private void initViews() {
        ActionBarLayout.LinearLayoutContainer root = new ActionBarLayout.LinearLayoutContainer(this);
        ActionBar actionBar = new ActionBar(this);
        // setContentView receives the action bar along with the root, and the action bar is also
        // added as the root's first child so it sits above the content.
        setContentView(root, actionBar);
        root.addView(actionBar);
        root.setBackgroundColor(0xfff0f0f0);
        actionBar.setTitle("体检单列表");
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                super.onItemClick(id);
                if (id == -1) {
                    finish();
                }
            }
        });

        FrameLayout contentLayout = new FrameLayout(this);
        root.addView(contentLayout, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));


        listView = new ListView(this);
        listView.setDivider(null);
        listView.setDividerHeight(AndroidUtilities.dp(8));
        adapter = new PhysicalBillAdapter();
        listView.setAdapter(adapter);


        refreshLayout = new SwipeRefreshLayout(this);
        // A size of -1 in both directions is MATCH_PARENT, so the list fills the refresh layout.
        refreshLayout.addView(listView, -1, -1);

        contentLayout.addView(refreshLayout, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, -1.0F, Gravity.CENTER, 8, 8, 8, 8));

        // Shares contentLayout with the refresh layout and starts invisible; loadBills shows it
        // only when a load returns no bills.
        emptyText = new TextView(this);
        emptyText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        emptyText.setTextColor(getResources().getColor(R.color.md_grey_500));
        emptyText.setText("您还没有体检报告");
        emptyText.setVisibility(View.INVISIBLE);
        emptyText.setGravity(Gravity.CENTER);
        contentLayout.addView(emptyText, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, -1.0F, Gravity.CENTER, 16, 16, 16, 16));


        // The first load starts before the refresh listener is attached, so opening the screen
        // reads local data without running a sync.
        loadBills();
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                syncBills();
            }
        });
    }

    private void syncBills() {
        PhysicalBillSync.syncPhysicalBills(PhysicalBillsActivity.this, new PhysicalBillSync.ResultCallback<PhysicalBillEntity>() {
            @Override
            public void onResult(PhysicalBillEntity physicalBillEntity, PhysicalBillSync.PhysicalSyncException ex) {
                loadBills();
            }
        });
    }

    private void loadBills() {
        // Posting queues the spinner change on the view's message queue, so it runs on the UI
        // thread even when loadBills is reached from the sync callback.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        });

        RxObservable.just(null)
                .observeOn(Schedulers.io())
                .map(new Func1<Object, List<PhysicalBillEntity>>() {

                    @Override
                    public List<PhysicalBillEntity> call(Object o) {
                        // Runs on the io scheduler, and the user id is read at query time rather
                        // than when the screen opened.
                        List<PhysicalBillEntity> physicalBillEntities = HealthStore.queryPhysicalBills(CurrentUser.getInstance().getCurrentUserId());
                        return physicalBillEntities;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<PhysicalBillEntity>>() {
                               @Override
                               public void call(final List<PhysicalBillEntity> entities) {
                                   // A null or empty list only shows the empty text; the adapter
                                   // keeps whatever bills it already had.
                                   if (entities != null && entities.size() != 0) {
                                       adapter.replaceBills(entities);
                                       emptyText.setVisibility(View.INVISIBLE);

                                       // Each successful load sets a new listener that captures
                                       // that load's list. replaceBills copies the same list in
                                       // the same order, so a tapped position picks the same bill
                                       // in both.
                                       listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                           @Override
                                           public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                               Intent intent = new Intent(PhysicalBillsActivity.this, BillInfoActivity.class);
                                               intent.putExtra("PHYSICAL_BILL_GUID", entities.get(position).getGuid());
                                               startActivity(intent);
                                           }
                                       });
                                       // Posted only when at least one bill was loaded.
                                       NotificationCenter2.getInstance().postNotificationName(NotificationCenter2.physicalBillsLoaded);
                                   }
                                   else {
                                       emptyText.setVisibility(View.VISIBLE);
                                   }
                                   refreshLayout.post(new Runnable() {
                                       @Override
                                       public void run() {
                                           refreshLayout.setRefreshing(false);
                                       }
                                   });

                               }

                           }

                        , new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                // On a query error only the spinner is stopped; the list and the
                                // empty text stay as they were.
                                refreshLayout.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        refreshLayout.setRefreshing(false);
                                    }
                                });
                            }
                        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras are read before initViews, which starts the first load.
        readIntentExtras();
        initViews();
    }

    private class PhysicalBillAdapter extends BaseAdapter {
        /**
         * Private copy of the displayed bills, replaced as a whole by replaceBills.
         */
        private List<PhysicalBillEntity> bills = new ArrayList<>();

        public void replaceBills(List<PhysicalBillEntity> billList) {
            // A null list is ignored and leaves the current rows; otherwise the contents are
            // swapped and the list is redrawn.
            if (billList != null) {
                bills.clear();
                bills.addAll(billList);
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return bills.size();
        }

        @Override
        public Object getItem(int position) {
            // getItem and getItemId return placeholders; clicks find the bill through the list
            // captured in loadBills instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled views can be cast to PhysicalBillCell because this adapter only ever
            // creates that cell type.
            if (convertView == null) {
                convertView = new PhysicalBillCell(PhysicalBillsActivity.this);
            }
            PhysicalBillCell billCell = (PhysicalBillCell) convertView;
            PhysicalBillEntity bill = bills.get(position);
            String billNoString = "体检单号：" + bill.getBillNo();
            String createDateString = "时间：" + bill.getCreateDate();
            billCell.setData(billNoString, createDateString);
            return convertView;
        }
    }
}
