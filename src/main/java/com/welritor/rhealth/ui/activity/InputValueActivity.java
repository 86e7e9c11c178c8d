/*
 * Lets the user enter systolic pressure, diastolic pressure and pulse measured elsewhere, and
 * returns them to the caller. The "LastValue" string list from the launching intent fills the
 * three input rows in that order and must hold at least three entries. ValueAdapter registers each
 * rendered cell in inputCells by indicator key. The complete button reads those cells back, or
 * falls back for any row that was never rendered, and sends an "InputValue" list in the same order
 * with RESULT_OK.
 */
package com.welritor.rhealth.ui.activity;

import android.content.Intent;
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
import java.util.Map;

public class InputValueActivity extends DarkActionBarActivity {

    private ListView valueList;
    /**
     * Filled by ValueAdapter.getView as rows are drawn, keyed by indicator key; a key is missing
     * until its row has been rendered.
     */
    private Map<String, HealthNumberInputCell> inputCells;
    private ArrayList<String> lastValues;
    private ArrayList<String> inputValues;

    private void loadLastValues() {
        Intent intent = getIntent();
        // Index 0 is systolic, 1 diastolic and 2 pulse, matching the adapter positions and the
        // order of the returned list.
        lastValues = intent.getStringArrayListExtra("LastValue");
        inputCells = new HashMap<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadLastValues();

        ActionBarLayout.LinearLayoutContainer contentLayout = new ActionBarLayout.LinearLayoutContainer(this);
        ActionBar actionBar = new ActionBar(this);
        actionBar.setTitle("血压测量");
        contentLayout.addView(actionBar);
        contentLayout.setBackgroundColor(0xfff0f0f0);
        setContentView(contentLayout, actionBar);

        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                super.onItemClick(id);
                if (id == -1) {
                    finish();
                }
            }
        });
        //main content
        valueList = new ListView(this);
        valueList.setDivider(null);
        valueList.setDividerHeight(AndroidUtilities.dp(8));
        ValueAdapter valueAdapter = new ValueAdapter();
        valueList.setAdapter(valueAdapter);

        contentLayout.addView(valueList, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, 1.0f, 8, 8, 8, 8));

        // The row takes all spare height through weight 1, so this button stays pinned at the
        // bottom below it.
        TextView completeBtn = new TextView(this.getApplicationContext());
        completeBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        completeBtn.setTextColor(0xffffffff);
        completeBtn.setGravity(Gravity.CENTER);
        completeBtn.setBackgroundResource(R.drawable.btn_primary);
        completeBtn.setClickable(true);
        completeBtn.setText("完成");
        contentLayout.addView(completeBtn, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 40, 8, 0, 8, 8));
        completeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //save
                inputValues = new ArrayList<>();
                // Each value comes from its cell's current number when the cell exists. Otherwise
                // it is the previous value if NumberValidator accepts it as decimal, else the
                // indicator's default converted to text. Example: no diastolic cell and "abc" at
                // index 1 yields the diastolic default.
                HealthNumberInputCell sbptemInputCell = inputCells.get(HealthIndicator.SBP.getKey());
                inputValues.add(sbptemInputCell != null ? (sbptemInputCell.getValue() + "")
                        : (NumberValidator.isDecimal(lastValues.get(0)) ? lastValues.get(0) : (HealthIndicator.getDefaultValue(HealthIndicator.SBP.getKey()) + "")));
                HealthNumberInputCell dbptemInputCell = inputCells.get(HealthIndicator.DBP.getKey());
                inputValues.add(dbptemInputCell != null ? (dbptemInputCell.getValue() + "")
                        : (NumberValidator.isDecimal(lastValues.get(1)) ? lastValues.get(1) : (HealthIndicator.getDefaultValue(HealthIndicator.DBP.getKey()) + "")));
                HealthNumberInputCell pulsetemInputCell = inputCells.get(HealthIndicator.PULSE.getKey());
                inputValues.add(pulsetemInputCell != null ? (pulsetemInputCell.getValue() + "")
                        : (NumberValidator.isDecimal(lastValues.get(2)) ? lastValues.get(2) : (HealthIndicator.getDefaultValue(HealthIndicator.PULSE.getKey()) + "")));

                // The result list always has exactly three entries: systolic, diastolic, pulse.
                Intent result = new Intent();
                result.putStringArrayListExtra("InputValue", inputValues);
                setResult(RESULT_OK, result);
                finish();
            }
        });
    }

    private class ValueAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Fixed at three rows, one per blood pressure indicator, so lastValues must have at
            // least three entries.
            return 3;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            HealthNumberInputCell inputCell = (HealthNumberInputCell) convertView;
            if (inputCell == null) {
                inputCell = new HealthNumberInputCell(getApplicationContext());
            }
            inputCell.setBackgroundResource(com.welritor.rhealth.R.drawable.corner_background);
            // The position selects both the previous value and the indicator, so list order and
            // row order must match.
            String lastValue = lastValues.get(position);
            String indicatorKey = null;
            if (position == 0) {
                indicatorKey = HealthIndicator.SBP.getKey();
                // Allowed input ranges: systolic 30 to 300, diastolic 30 to 180, pulse 30 to 200,
                // each with the indicator's unit.
                inputCell.setRange(30, 300, HealthIndicator.getUnit(indicatorKey));
            } else if (position == 1) {
                indicatorKey = HealthIndicator.DBP.getKey();
                inputCell.setRange(30, 180, HealthIndicator.getUnit(indicatorKey));
            } else if (position == 2) {
                indicatorKey = HealthIndicator.PULSE.getKey();
                inputCell.setRange(30, 200, HealthIndicator.getUnit(indicatorKey));
            }
            String indicatorName = HealthIndicator.getDisplayName(indicatorKey);
            inputCell.setTextAndValue(indicatorName, "输入其他设备测量的" + indicatorName + "值", true);
            // Decimal text is truncated toward zero by the int cast, so "120.7" shows as 120;
            // non-decimal text falls back to the indicator's default.
            inputCell.setNumber(NumberValidator.isDecimal(lastValue) ? (int) Double.parseDouble(lastValue) : (int) HealthIndicator.getDefaultValue(indicatorKey));
            // Registering here is what lets the complete button read the user's edit instead of
            // the fallback value.
            inputCells.put(indicatorKey, inputCell);
            return inputCell;
        }
    }
}
