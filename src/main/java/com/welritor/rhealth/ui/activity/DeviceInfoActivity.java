/*
 * Shows one device's name and address with two actions below them: the history row opens
 * ShowWeightHistoryActivity and the measure row opens TWeightActivity. Name and address come from
 * the intent extras set by DeviceControlActivity. Row positions live in fields assigned by
 * updateRows, and the adapter and click listener compare positions with them to choose each row's
 * cell and action.
 */
package com.welritor.rhealth.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.base.BaseActionBarActivity;
import com.welritor.android.ui.cells.DividerSectionCell;
import com.welritor.android.ui.cells.TextDetailSettingsCell;
import com.welritor.android.ui.cells.TextSettingsCell;
import com.welritor.rhealth.R;

/**
 * 设备详情界面
 */
public class DeviceInfoActivity extends BaseActionBarActivity {
    /**
     * Zero until updateRows runs, so the list shows no rows before that.
     */
    private int rowCount = 0;
    private int detailRow = 0;
    private int measureRow;
    private int historyRow;
    private int shadowRow;

    SettingsAdapter adapter;

    ListView settingsList;

    private String deviceName;

    private String address;

    /**
     * Numbers rows in display order from 0: detail 0, divider 1, history 2, measure 3, giving a
     * rowCount of 4. Reordering these lines reorders the screen. It calls
     * adapter.notifyDataSetChanged, so the adapter must exist before this runs.
     */
    public void updateRows() {
        rowCount = 0;
        detailRow = rowCount++;
        shadowRow = rowCount++;
        historyRow = rowCount++;
        measureRow = rowCount++;
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_info_layout, R.id.action_bar);
        ActionBar actionBar = getMyActionBar();
        actionBar.setBackgroundColor(getResources().getColor(R.color.theme_primary));
        actionBar.setTitle(getResources().getString(R.string.device_info));

        deviceName=getIntent().getStringExtra("name");//获取启动的设备详情Activity的意图所携带的设备名字
        address=getIntent().getStringExtra("address");//获取启动的设备详情Activity的意图所携带的设备地址

        settingsList = (ListView) findViewById(R.id.device_info);
        settingsList.setDividerHeight(0);
        settingsList.setDivider(null);
        settingsList.setSelector(R.drawable.list_selector);
        adapter = new SettingsAdapter();
        settingsList.setAdapter(adapter);
        // Runs after the adapter is created and attached, as updateRows requires.
        updateRows();//为ListView各列指定行，并更新List中的内容
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                switch (id){
                    case -1:
                        onBackPressed();
                        break;
                }
            }
        });
        settingsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions are compared with the fields set by updateRows, so taps follow any
                // reordering of rows there.
                if(position==measureRow) {//进入测量界面
                    Intent intent=new Intent(DeviceInfoActivity.this,TWeightActivity.class);
                    startActivity(intent);

                }else if(position==historyRow) {//显示测量历史
                    Intent intent=new Intent(DeviceInfoActivity.this,ShowWeightHistoryActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    class SettingsAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return rowCount;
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
            // Types: 0 for the detail cell, 1 for both text rows, 2 for the divider and 3 for any
            // other position. ListView requires each type to be below getViewTypeCount, which
            // returns 4.
            if (position == detailRow) {
                return 0;
            } else if (position == historyRow || position == measureRow) {
                return 1;
            }else if (position == shadowRow) {
                return 2;
            } else {
                return 3;
            }
        }

        @Override
        public int getViewTypeCount() {
            return 4;
        }

        @Override
        public boolean isEnabled(int i) {
            // The detail and divider rows are disabled so they neither respond to taps nor
            // highlight, leaving only history and measure clickable.
            return !(i ==detailRow || i == shadowRow);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position);
            if (type == 0) {
                if (convertView == null) {
                    convertView = new TextDetailSettingsCell(DeviceInfoActivity.this);
                }
                TextDetailSettingsCell textDetailCell = (TextDetailSettingsCell) convertView;
                boolean isEnabled = true;
                    // Shows the device name as the text and its address as the value beneath.
                    textDetailCell.setTextAndValue(deviceName,address, isEnabled);

            } else if (type == 1) {
                if (convertView == null) {
                    convertView = new TextSettingsCell(DeviceInfoActivity.this);
                }
                TextSettingsCell textCell = (TextSettingsCell) convertView;
                if (position == historyRow) {
                    textCell.setText(getString(R.string.check_measure_record),true);
                }else if (position == measureRow) {
                    textCell.setText(getResources().getString(R.string.now_measure),true);
                }

            } else if (type == 2) {
                if (convertView == null) {
                    // The divider cell needs no content, so it is only created.
                    convertView = new DividerSectionCell(DeviceInfoActivity.this);
                }

            }
            return convertView;
        }
    }
}
