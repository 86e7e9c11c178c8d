/*
 * Lists health advice fetched through PhysicalBillSync.syncAdvices in a pull-to-refresh list, one
 * HealthAdviceCell per entry. loadAdvice runs once from onCreate and again on each swipe refresh,
 * turning the refresh spinner on before the request and off in the callback. AdviceAdapter keeps
 * its own list and turns each entity's suggestion, diet and nutrition fields into one styled text.
 * An empty-state label over the list appears only when a successful fetch returns no entries.
 */
package com.welritor.rhealth.ui.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.ActionBar.ActionBarLayout;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.ui.base.BaseActionBarActivity;
import com.welritor.rhealth.R;
import com.welritor.rhealth.db.entities.AdviceEntity;
import com.welritor.rhealth.stats.PhysicalBillSync;
import com.welritor.rhealth.ui.cell.HealthAdviceCell;

import java.util.ArrayList;
import java.util.List;

/**
 * 健康建议
 */
public class HealthAdviceActivity extends BaseActionBarActivity {

    /**
     * Shared by onCreate and loadAdvice, which toggles its refreshing indicator around each fetch.
     */
    private SwipeRefreshLayout refreshLayout;
    private TextView emptyView;

    private AdviceAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBarLayout.LinearLayoutContainer container = new ActionBarLayout.LinearLayoutContainer(this);
        ActionBar actionBar = new ActionBar(this);
        setContentView(container, actionBar);
        container.addView(actionBar);
        container.setBackgroundColor(0xfff0f0f0);
        actionBar.setTitle("健康建议");
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                super.onItemClick(id);
                if (id == -1) {
                    finish();
                }
            }
        });
        adapter = new AdviceAdapter();
        FrameLayout frameLayout = new FrameLayout(this);
        container.addView(frameLayout, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        ListView listView = new ListView(this);
        listView.setDivider(null);
        // setDivider(null) resets the divider height, so the 8dp height has to be set after it.
        listView.setDividerHeight(AndroidUtilities.dp(8));
        listView.setAdapter(adapter);
        refreshLayout = new SwipeRefreshLayout(this);
        // Both -1 values are MATCH_PARENT, so the list fills the refresh layout.
        refreshLayout.addView(listView, -1, -1);
        frameLayout.addView(refreshLayout, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, 8, 8, 8, 8));
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadAdvice();
            }
        });

        emptyView = new TextView(this);
        emptyView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        emptyView.setTextColor(getResources().getColor(R.color.md_grey_500));
        emptyView.setText("您还没有收到健康建议");
        emptyView.setVisibility(View.INVISIBLE);
        emptyView.setGravity(Gravity.CENTER);
        // Added after the refresh layout, so it is drawn on top of the list within the same
        // FrameLayout and only needs its visibility toggled.
        frameLayout.addView(emptyView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, -1.0f, Gravity.CENTER, 16, 16, 16, 16));

        // Loads once on open. Later loads come only from a swipe.
        loadAdvice();
    }

    private void loadAdvice() {
        // Posted rather than called directly, so the spinner is switched on from the view's
        // message queue after the current call returns.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        });
        PhysicalBillSync.syncAdvices(this, new PhysicalBillSync.ResultCallback<List<AdviceEntity>>() {
            @Override
            public void onResult(final List<AdviceEntity> data, final PhysicalBillSync.PhysicalSyncException error) {
                // On success, a non-empty list replaces the adapter contents and hides the empty
                // label, and an empty list clears the adapter and reveals the empty label. On
                // error, only a toast is shown and the list is left as it was.
                if (error == null) {
                    if (data.size() > 0) {
                        adapter.setEntities(data);
                        emptyView.setVisibility(View.INVISIBLE);
                    } else {
                        adapter.setEntities(null);
                        emptyView.setVisibility(View.VISIBLE);
                    }
                } else {
                    Toast.makeText(HealthAdviceActivity.this, "获取健康建议发生异常", Toast.LENGTH_SHORT).show();
                }
                // Runs on both the success and the error path, so the spinner stops whatever the
                // outcome.
                refreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(false);
                    }
                });
            }
        });
    }

    private class AdviceAdapter extends BaseAdapter {

        /**
         * Owned by the adapter: setEntities copies the given elements into this list instead of
         * keeping the caller's list.
         */
        private List<AdviceEntity> entities = new ArrayList<>();

        /**
         * Only non-empty sections are joined, with a blank line between them. Worked case: an
         * empty suggest, diet "A" and nutrition "B" give "饮食建议：\nA\n\n营养建议：\nB", with no leading
         * separator.
         */
        private SpannableStringBuilder buildAdviceText(AdviceEntity entity) {
            String suggest = entity.getSuggest();
            String diet = entity.getDiet();
            String nutrition = entity.getNutrition();
            SpannableStringBuilder sspSuggest = buildSection("健康建议：", suggest);
            SpannableStringBuilder sspDiet = buildSection("饮食建议：", diet);
            if (sspDiet.length() > 0) {
                if (sspSuggest.length() > 0) {
                    sspSuggest.append("\n\n");
                }
                sspSuggest.append(sspDiet);
            }
            SpannableStringBuilder sspNutrition = buildSection("营养建议：", nutrition);
            if (sspNutrition.length() > 0) {
                if (sspSuggest.length() > 0) {
                    sspSuggest.append("\n\n");
                }
                sspSuggest.append(sspNutrition);
            }
            return sspSuggest;
        }

        private SpannableStringBuilder buildSection(String title, String content) {
            SpannableStringBuilder builder = new SpannableStringBuilder();
            // Content equal to the literal text "null" is treated like an empty value, so that
            // section is left out.
            if (!TextUtils.isEmpty(content) && !content.equals("null")) {
                builder.append(title);
                // The span covers just the title characters just appended. It runs from length
                // minus title length up to length.
                builder.setSpan(new ForegroundColorSpan(0xff0288d1), builder.length() - title.length(), builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.append("\n").append(content);
            }
            return builder;
        }

        public AdviceEntity getEntity(int position) {
            return entities.get(position);
        }

        public void setEntities(List<AdviceEntity> value) {
            entities.clear();
            if (value != null) {
                entities.addAll(value);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return entities.size();
        }

        @Override
        public Object getItem(int position) {
            return getEntity(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are list positions, so they change when setEntities replaces the data.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            // Only HealthAdviceCell views are ever created here, so a recycled convertView can be
            // cast to it below.
            if (v == null) {
                v = new HealthAdviceCell(HealthAdviceActivity.this);
            }
            AdviceEntity entity = getEntity(position);
            HealthAdviceCell adviceCell = (HealthAdviceCell) v;
            adviceCell.setTime(entity.getCreateDate());
            adviceCell.setAdvice(buildAdviceText(entity));
            return adviceCell;
        }

    }
}
