/*
 * Shows one WeightRulerBar filling the width of a bare LinearLayout, set to unit type 3 and value
 * 300, then animates it to 100 after three seconds.
 */
package com.welritor.rhealth.ui.activity.dev;

import android.os.Bundle;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.ui.base.BaseActionBarActivity;
import com.welritor.rhealth.ui.components.WeightRulerBar;

public class WeightRulerBarTestActivity extends BaseActionBarActivity {
    private WeightRulerBar ruler;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout rootLayout = new LinearLayout(this);
        setContentView(rootLayout);
        ruler = new WeightRulerBar(this);
        ruler.setUnitType(3);
        rootLayout.addView(ruler, LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ruler.setValue(300);

        // new Handler() here binds to the main looper, because onCreate runs on it, so the delayed
        // animation touches the view on the UI thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ruler.smoothToValue(100);
            }
        }, 3000);
    }
}
