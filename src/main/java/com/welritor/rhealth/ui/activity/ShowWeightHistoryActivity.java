/*
 * Lists the current user's weight history as rows of value and date, with an empty tip shown when
 * there are no records. onCreate loads records from HealthStats, falling back to an empty list on
 * null, and sets up the adapter and the click handlers. A row click opens OneTimeDataActivity with
 * that record's creation time. The floating button opens TWeightActivity for a result. A
 * notification reloads the list and updates the empty tip; the activity registers for
 * healthDataChanged in onCreate and unregisters in onDestroy.
 */
package com.welritor.rhealth.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welritor.android.core.NotificationCenter;
import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.base.BaseActionBarActivity;
import com.welritor.rhealth.R;
import com.welritor.rhealth.db.entities.HealthInfoEntity;
import com.welritor.rhealth.db.entities.HomeUserEntity;
import com.welritor.rhealth.device.NotificationCenter2;
import com.welritor.rhealth.library.util.DateUtils2;
import com.welritor.rhealth.stats.CurrentUser;
import com.welritor.rhealth.stats.HealthStats;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class ShowWeightHistoryActivity extends BaseActionBarActivity implements NotificationCenter.NotificationCenterDelegate {
    private FloatingActionButton fab;
    private ListView listView;
    private RecordAdapter adapter;
    private TextView emptyView;
    /**
     * Shared by the adapter, the row click listener and the notification handler; list positions
     * index straight into it.
     */
    private List<HealthInfoEntity> records;
    private HomeUserEntity user;

    DateUtils2 helper = DateUtils2.getInstance();

    /**
     * For healthDataChanged, the first check only adds an extra notify. The old list is then
     * cleared and the history reloaded, and the adapter and empty tip are updated for any id that
     * arrives.
     */
    @Override
    public void didReceivedNotification(int id, Object... args) {
        if (id == NotificationCenter2.healthDataChanged) {
            adapter.notifyDataSetChanged();
        }
        records.clear();
        records = new HealthStats().getWeightHistory(user.getId());
        adapter.notifyDataSetChanged();
        // The tip is hidden when at least one record exists and shown when none do.
        emptyView.setVisibility(records.size() > 0 ? ViewGroup.GONE : ViewGroup.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NotificationCenter2.getInstance().addObserver(this, NotificationCenter2.healthDataChanged);
        // This layout supplies the device_list, empty and fab views looked up below.
        setContentView(R.layout.device_show_layout, R.id.action_bar);
        ActionBar actionBar = getMyActionBar();
        actionBar.setTitle(getString(R.string.historical_records));
        actionBar.setBackgroundColor(getResources().getColor(R.color.theme_primary));
        listView = (ListView) findViewById(R.id.device_list);
        emptyView = (TextView) findViewById(R.id.empty);
        emptyView.setText(getResources().getString(R.string.no_record_tip));
        fab = (FloatingActionButton) findViewById(R.id.fab);

        user = CurrentUser.getInstance().getCurrentUser();
        records = new HealthStats().getWeightHistory(user.getId());
        // A null result becomes an empty list, so getCount and the size check below work and the
        // empty tip shows.
        if (records == null) {
            records = new ArrayList<>();
        }
        // The empty tip is shown when a load finds no records.
        if (records.size() > 0) {
            emptyView.setVisibility(TextView.GONE);
        } else {
            emptyView.setVisibility(TextView.VISIBLE);
        }
        adapter = new RecordAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(ShowWeightHistoryActivity.this, OneTimeDataActivity.class);
                // The raw createdate, still in seconds, is passed under the key "measureTime".
                intent.putExtra("measureTime", records.get(position).getCreatedate());
                startActivity(intent);
            }
        });

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ShowWeightHistoryActivity.this, TWeightActivity.class);
                // TWeightActivity gets flag 1 and request code 2. onActivityResult only delegates
                // to super, so the result is not used here.
                intent.putExtra("flag", 1);
                startActivityForResult(intent, 2);
            }
        });

        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    ShowWeightHistoryActivity.this.onBackPressed();
                }
            }
        });
        // Adds menu item 1; the click handler above acts only on -1, so this item does nothing
        // here.
        actionBar.createMenu().addItem(1, R.drawable.ic_ab_other);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        NotificationCenter2.getInstance().removeObserver(this, NotificationCenter2.healthDataChanged);
    }

    class RecordAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return records.size();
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
        public boolean isEnabled(int position) {
            return true;
        }

        /**
         * Uses the view holder pattern: a row is inflated and its two TextViews cached in a tag
         * only when there is no view to recycle, and recycled rows reuse that holder.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(ShowWeightHistoryActivity.this).inflate(R.layout.list_item_layout, null);
                holder.valueView = (TextView) convertView.findViewById(R.id.value);
                holder.dateView = (TextView) convertView.findViewById(R.id.date);
                convertView.setTag(holder);
            }

            holder = (ViewHolder) convertView.getTag();

            HealthInfoEntity entity = records.get(position);
            // Creation date is stored in seconds
            long time = entity.getCreatedate();
            // Converts seconds to the milliseconds that SimpleDateFormat expects; for example,
            // 1,500,000,000 s becomes 1,500,000,000,000 ms. The date pattern comes from the
            // history_time string resource.
            time *= 1000L;
            String dateview;
            dateview = new SimpleDateFormat(ShowWeightHistoryActivity.this.getString(R.string.history_time)).format(time);
            holder.dateView.setText(dateview);
            holder.dateView.setTextColor(Color.parseColor("#cccccc"));
            DecimalFormat decimalFormat = new DecimalFormat(".00");
            // The value is shown as the stored string, without reformatting.
            String str = entity.getValue();
            holder.valueView.setText(str);

            return convertView;
        }

        /**
         * Caches the value and date TextViews of one inflated row.
         */
        class ViewHolder {
            TextView valueView;
            TextView dateView;
        }
    }
}
