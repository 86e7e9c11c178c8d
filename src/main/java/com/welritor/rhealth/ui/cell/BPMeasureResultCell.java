/*
 * An 80-high result card with white text on a fixed background: a type label at the top left, a
 * unit at the bottom left and a large value on the right. initValue sets the two labels. setValue
 * then changes only the number, so repeated readings need not touch the labels.
 */
package com.welritor.rhealth.ui.cell;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.rhealth.R;

public class BPMeasureResultCell extends FrameLayout {

    private TextView resultText;
    private TextView unitText;
    private TextView resultTypeText;

    /**
     * Sets only the labels; the value text stays empty until setValue is called.
     */
    public void initValue(CharSequence type,CharSequence unit) {
        resultTypeText.setText(type);
        unitText.setText(unit);
    }

    public BPMeasureResultCell(Context context) {
        super(context);
        initView(context);
    }

    public BPMeasureResultCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public BPMeasureResultCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public void initView(Context context) {
        setBackgroundResource(R.drawable.result_cell_background);
        resultTypeText = new TextView(context);
        resultTypeText.setTextColor(0xffffffff);
        resultTypeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        addView(resultTypeText, LayoutHelper.createFrame(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT, 16, 16, 0, 0));

        unitText = new TextView(context);
        unitText.setTextColor(0xffffffff);
        unitText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        addView(unitText, LayoutHelper.createFrame(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.LEFT, 16, 0, 0, 16));

        resultText = new TextView(context);
        resultText.setTextColor(0xffffffff);
        // At 50 dip the value is the largest text; it is centred vertically in the 80 height, 16
        // from the right edge.
        resultText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 50);
        addView(resultText, LayoutHelper.createFrame(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL, 0, 0, 16, 0));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is fixed at dp(80) whatever the parent requests.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(80), MeasureSpec.EXACTLY));
    }

    public void setValue(CharSequence resultValue) {
        resultText.setText(resultValue);
    }
}
