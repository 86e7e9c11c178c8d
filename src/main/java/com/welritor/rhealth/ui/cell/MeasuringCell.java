/*
 * Static rounded card with an indeterminate ProgressBar beside fixed text meaning measurement in
 * progress. It has no setters, so initView, which every constructor calls, sets its whole
 * appearance once.
 */
package com.welritor.rhealth.ui.cell;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.rhealth.R;

public class MeasuringCell extends FrameLayout {

    private ProgressBar processBar;
    private TextView measureText;

    public MeasuringCell(Context context) {
        super(context);
        this.initView(context);
    }

    public MeasuringCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initView(context);
    }

    public MeasuringCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.initView(context);
    }

    public void initView(Context context) {
        this.setBackgroundResource(R.drawable.corner_background);
        processBar = new ProgressBar(context);
        // A 32 by 32 spinner; the 64 in the text's parameters below leaves room for it.
        this.addView(processBar, LayoutHelper.createFrame(32, 32, 19, 16, 0, 0, 0));

        measureText = new TextView(context);
        measureText.setTextColor(this.getResources().getColor(R.color.md_grey_700));
        measureText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        // Fixed text; no method changes it later.
        measureText.setText("正在测量中....");
        this.addView(measureText, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, 19, 64, 0, 0, 0));
    }

}
