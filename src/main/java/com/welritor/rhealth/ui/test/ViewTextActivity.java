/*
 * Builds a test screen that stacks an action bar over a vertical scroll area holding one
 * caption/value grid cell filled with sample values and three number-input cells preset for
 * systolic pressure, diastolic pressure and heart rate. All setup happens in onCreate. Each cell
 * is added to the vertical list before it is configured, so the on-screen order follows the order
 * of the blocks below.
 */
package com.welritor.rhealth.ui.test;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.ActionBar.ActionBarLayout;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.rhealth.library.ui.base.DarkActionBarActivity;
import com.welritor.rhealth.library.ui.cell.CaptionValueGridCell;
import com.welritor.rhealth.library.ui.cell.HealthNumberInputCell;

public class ViewTextActivity extends DarkActionBarActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBarLayout.LinearLayoutContainer textContainer = new ActionBarLayout.LinearLayoutContainer(this);

        ActionBar actionBar = new ActionBar(this);
        textContainer.addView(actionBar, LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        setContentView(textContainer, actionBar);

        ScrollView scrollView = new ScrollView(this);
        textContainer.addView(scrollView, LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        LinearLayout textFrameLayout = new LinearLayout(this);
        textFrameLayout.setOrientation(LinearLayout.VERTICAL);
        // The inner list uses wrap-content height so it can grow taller than the scroll view and
        // be scrolled.
        scrollView.addView(textFrameLayout, LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        {

            // Each brace block scopes its own cell variable, which lets every block reuse the name
            // cell.
            CaptionValueGridCell cell = new CaptionValueGridCell(this);
            textFrameLayout.addView(cell, LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            cell.bindSampleValues();

        }
        {

            HealthNumberInputCell cell = new HealthNumberInputCell(this);
            textFrameLayout.addView(cell, LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            cell.setTextAndValue("高压", "输入其他测量设备测量的血压结果中的高压值", true);
            // The systolic range is 80 to 200 mmHg, and the preset 120 on the next line lies
            // inside it.
            cell.setRange(80, 200, "mmHg");
            cell.setNumber(120);

        }
        {

            HealthNumberInputCell cell = new HealthNumberInputCell(this);
            textFrameLayout.addView(cell, LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            cell.setTextAndValue("低压", "输入其他测量设备测量的血压结果中的低压值", true);
            // The diastolic range of 10 to 100 overlaps the systolic range of 80 to 200, and the
            // preset 70 falls inside it.
            cell.setRange(10, 100, "mmHg");
            cell.setNumber(70);

        }
        {

            HealthNumberInputCell cell = new HealthNumberInputCell(this);
            textFrameLayout.addView(cell, LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            cell.setTextAndValue("心率", "输入其他测量设备测量的血压结果中的心率值", true);
            // Heart rate uses a beats-per-minute unit label instead of mmHg, with a range of 30 to
            // 200 and a preset of 80.
            cell.setRange(30, 200, "次/分钟");
            cell.setNumber(80);

        }

    }
}
