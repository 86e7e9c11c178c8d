/*
 * Stacks three centred text lines vertically and fills all three in one setText call. The first
 * two lines are 24dp; the last is 16dp with an extra 8dp top margin.
 */
package com.welritor.rhealth.ui.cell;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritor.android.ui.Components.LayoutHelper;

public class HomeTipCell extends LinearLayout {
    private TextView viewBig;
    private TextView viewSmall;
    private TextView viewSmaller;

    public HomeTipCell(Context context) {
        super(context);

        init(context);
    }

    public HomeTipCell(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public HomeTipCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context);
    }

    /**
     * Public, and called once by each constructor. Another call would append three more lines
     * below the first set.
     */
    public void init(Context context) {
        this.setOrientation(LinearLayout.VERTICAL);

        viewBig = new TextView(context);
        viewBig.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
        viewBig.setTextColor(0xff000000);
        viewBig.setGravity(Gravity.CENTER);
        // Both the TextView's own gravity and its layout gravity centre the text across the full
        // width.
        this.addView(viewBig, LayoutHelper.createLinear(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        viewSmall = new TextView(context);
        viewSmall.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
        viewSmall.setTextColor(0xff000000);
        viewSmall.setGravity(Gravity.CENTER);
        this.addView(viewSmall, LayoutHelper.createLinear(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        viewSmaller = new TextView(context);
        viewSmaller.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        viewSmaller.setTextColor(0xff000000);
        viewSmaller.setGravity(Gravity.CENTER);
        this.addView(viewSmaller, LayoutHelper.createLinear(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER, 0, 8, 0, 0));
    }

    /**
     * The argument order differs from the display order: bonusTotal goes to the top line,
     * onHomeCount to the second line and message to the third.
     */
    public void setText(String onHomeCount, String bonusTotal, String message) {
        viewSmall.setText(onHomeCount);
        viewBig.setText(bonusTotal);
        viewSmaller.setText(message);
    }
}
