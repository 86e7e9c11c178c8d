/*
 * Shows a fixed help screen for the scale. It has an action bar whose back item closes the screen,
 * a yellow tip asking the user to wait for the scale's digits to flash, and a list of five display
 * symbols with their meanings. onCreate fills the shared helpItems list through initHelpItems
 * before attaching HelpInfoAdapter. The adapter reads that list by position and renders each entry
 * as an IconTitleInfoCell.
 */
package com.welritor.rhealth.ui.activity;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.ActionBar.ActionBarLayout;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.ui.base.BaseActionBarActivity;
import com.welritor.rhealth.R;
import com.welritor.rhealth.ui.cell.IconTitleInfoCell;

import java.util.ArrayList;
import java.util.List;

public class WeightHelpInfoActivity extends BaseActionBarActivity {

    /**
     * Filled once in onCreate. The adapter reads this list directly, so items must be added before
     * the list view is attached.
     */
    private List<HelpItem> helpItems = new ArrayList<>();

    /**
     * The order here is the display order. Each entry pairs a title and description with the icon
     * of the symbol it explains; a second call would append every row again.
     */
    private void initHelpItems() {
        helpItems.add(new HelpItem("低电量提示", "当显示器显示此标志时，表示电池电量低，请更换电池", R.drawable.weight_lo));
        helpItems.add(new HelpItem("超载提示", "当显示器显示此标志时，表示超载(最大秤量在产品上有提示)，请下称以防损坏产品", R.drawable.weight_err));
        helpItems.add(new HelpItem("脂肪率偏低提示", "当显示器显示此标志时,表示脂肪率偏低,请注意增加营养", R.drawable.weight_errl));
        helpItems.add(new HelpItem("脂肪率偏高提示", "当显示器显示此标志时,表示脂肪率偏高,请注意饮食,加强体育锻炼", R.drawable.weight_errh));
        helpItems.add(new HelpItem("重测", "当关机前显示器出现此标志时,表示本次测量结果存在误差,需要重新测量以获得准确数据", R.drawable.weight_e));
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBarLayout.LinearLayoutContainer actionBarLayout = new ActionBarLayout.LinearLayoutContainer(this);
        actionBarLayout.setBackgroundColor(0xFFF0F0F0);
        ActionBar mActionBar = new ActionBar(this);
        actionBarLayout.addView(mActionBar);
        setContentView(actionBarLayout, mActionBar);

        mActionBar.setTitle("测量须知");
        mActionBar.createMenu();
        mActionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int menuId) {
                super.onItemClick(menuId);
                // -1 is the only id handled; it closes the screen.
                if (menuId == -1) {
                    finish();
                }
            }
        });

        TextView warningText = new TextView(this);
        warningText.setText("测量时，请等待秤屏幕数字闪烁后再离开秤。");
        warningText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        warningText.setTextColor(getResources().getColor(R.color.body_text_2));
        warningText.setBackgroundColor(getResources().getColor(R.color.md_yellow_50));
        // Padding in dp is converted to pixels: 16 horizontally and 8 vertically.
        warningText.setPadding(AndroidUtilities.dp(16), AndroidUtilities.dp(8), AndroidUtilities.dp(16), AndroidUtilities.dp(8));
        actionBarLayout.addView(warningText, LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Must run before setAdapter so the first getCount sees all five items.
        initHelpItems();
        ListView listView = new ListView(this);
        listView.setDivider(null);
        // The divider drawable is removed but its height is kept, leaving an 8dp gap between the
        // rounded cards.
        listView.setDividerHeight(AndroidUtilities.dp(8));
        listView.setAdapter(new HelpInfoAdapter());

        actionBarLayout.addView(listView, LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,8, 8, 8, 8));
    }

    /**
     * Holds one row's title, description and drawable resource id.
     */
    private class HelpItem {
        public String title;
        public String description;
        public int iconRes;

        public HelpItem(String title, String description, int iconRes) {
            this.title = title;
            this.description = description;
            this.iconRes = iconRes;
        }
    }

    /**
     * Exposes helpItems by position. The ids are the positions, which stay stable because the list
     * does not change after onCreate.
     */
    private class HelpInfoAdapter extends BaseAdapter {

        public HelpItem getHelpItem(int index) {
            return helpItems.get(index);
        }

        @Override
        public int getCount() {
            return helpItems.size();
        }

        @Override
        public Object getItem(int position) {
            return getHelpItem(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View cellView = convertView;
            if (cellView == null) {
                // Built with the activity context. Recycled cells are rebound below, so every
                // field is set on each call.
                cellView = new IconTitleInfoCell(WeightHelpInfoActivity.this);
            }

            IconTitleInfoCell iconTitleInfoCell = (IconTitleInfoCell) cellView;
            HelpItem helpItem = getHelpItem(position);
            iconTitleInfoCell.setData(helpItem.title, helpItem.description, helpItem.iconRes);
            // The background is set on every bind, so recycled cells also get the rounded card
            // background.
            iconTitleInfoCell.setBackgroundResource(R.drawable.corner_background);

            return cellView;
        }
    }
}
