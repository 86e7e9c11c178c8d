/*
 * Lets the user pick a blood glucose reading from one-decimal strings between 2.0 and 28.0 and
 * returns it to the caller. initOptions builds the option strings and reads the "LastValue" extra.
 * The single list row preselects that previous value when it is decimal, and the indicator's
 * default value otherwise. The "完成" button reads the selected index from the row stored in cells,
 * maps it through options, and returns a one-element list under "GluInputValue" with RESULT_OK.
 */
package com.welritor.rhealth.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.ActionBar.ActionBarLayout;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.rhealth.R;
import com.welritor.rhealth.library.ui.base.DarkActionBarActivity;
import com.welritor.rhealth.library.ui.cell.HealthNumberInputCell;
import com.welritor.rhealth.library.util.NumberValidator;
import com.welritor.rhealth.metrics.HealthIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GluInputValueActivity extends DarkActionBarActivity {
    private ListView listView;
    /**
     * Index space shared by the input cell and the button handler: the cell's value is an index
     * into this array.
     */
    private String[] options;
    /**
     * Only element 0 is read, so the caller must pass a non-empty list under "LastValue", or
     * get(0) throws.
     */
    private ArrayList<String> lastValues;
    private ArrayList<String> result;
    /**
     * Filled by getView under the GLU key and read by the button. It has no entry until the row
     * has been rendered.
     */
    private Map<String, HealthNumberInputCell> cells;

    /**
     * Exact string match with a linear scan, returning -1 when nothing matches. For example "2.0"
     * gives 0 and "5.5" gives 35, but "5.55" or "30.0" give -1. target must be non-null.
     */
    private int indexOf(String[] options, String target) {
        for (int i = 0; i < options.length; i++) {
            if (target.equals(options[i])) {
                return i;
            }
        }
        return -1;
    }

    private void initOptions() {
        cells = new HashMap<>();
        lastValues = getIntent().getStringArrayListExtra("LastValue");
        List<String> list = new ArrayList<>();
        // Rows 2 to 27 each add ten strings ("2.0" to "27.9", 260 entries). At 28 the break stops
        // after "28.0", giving 261 options. A value i.j sits at index (i-2)*10+j.
        for (int i = 2; i <= 28; i++) {
            for (int j = 0; j < 10; j++) {
                list.add(i + "." + j);

                if (i >= 28) {
                    break;
                }
            }
        }
        options = list.toArray(new String[0]);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initOptions();
        ActionBarLayout.LinearLayoutContainer layout = new ActionBarLayout.LinearLayoutContainer(this);

        /*添加ActionBar*/
        ActionBar actionBar = new ActionBar(this);
        actionBar.setTitle("血糖测量");
        layout.addView(actionBar);
        layout.setBackgroundColor(0xfff0f0f0);
        setContentView(layout, actionBar);

        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                super.onItemClick(id);
                if (id == -1) {
                    finish();
                }
            }
        });

        listView = new ListView(this);
        listView.setDivider(null);
        listView.setDividerHeight(AndroidUtilities.dp(8));
        listView.setAdapter(new InputCellAdapter());
        // Weight 1.0 makes the list take the leftover height, which keeps the button at the
        // bottom.
        layout.addView(listView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, 1.0F, 8, 8, 8, 8));

        TextView textView = new TextView(getApplicationContext());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        textView.setTextColor(Color.WHITE);
        textView.setGravity(Gravity.CENTER);
        textView.setBackgroundResource(R.drawable.btn_primary);
        textView.setClickable(true);
        textView.setText("完成");
        layout.addView(textView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 40, 8, 0, 8, 8));

        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                result = new ArrayList<>();
                String key = HealthIndicator.GLU.getKey();
                HealthNumberInputCell cell = cells.get(key);
                // Precedence: a rendered cell's selection comes first, then lastValues[0] if it is
                // decimal, then the indicator default. For example, a cell index of 35 returns
                // "5.5".
                String value = cell != null ? options[cell.getValue()] : NumberValidator.isDecimal(lastValues.get(0)) ? lastValues.get(0) : "" + HealthIndicator.getDefaultValue(key);
                result.add(value);
                Intent data = new Intent();
                data.putStringArrayListExtra("GluInputValue", result);
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        });
    }

    private class InputCellAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Exactly one row, the glucose input, so cells holds at most one entry.
            return 1;
        }

        @Override
        public Object getItem(int position) {
            // The row is driven by fields of the activity, not by an adapter item.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = new HealthNumberInputCell(getApplicationContext());
            }

            HealthNumberInputCell cell = (HealthNumberInputCell) view;
            cell.setBackgroundResource(R.drawable.corner_background);

            String key = HealthIndicator.GLU.getKey();
            // Display values are set before setNumber so the index passed below refers to this
            // options array.
            cell.setDisplayValues(options, HealthIndicator.getUnit(key));
            String text = HealthIndicator.getDisplayName(key) + "(摩尔/升)";
            cell.setTextAndValue(text, "输入其他设备测量的" + text + "值", true);
            // Uses the same fallback as the button. A value outside 2.0–28.0 or not written with
            // exactly one decimal makes indexOf return -1.
            String v = NumberValidator.isDecimal(lastValues.get(0)) ? lastValues.get(0) : "" + HealthIndicator.getDefaultValue(key);
            cell.setNumber(indexOf(options, v));
            // Each getView call rebinds the number from lastValues, so a rebind resets the
            // selection. Storing the cell lets the button read the current choice.
            cells.put(key, cell);
            return view;
        }
    }
}
