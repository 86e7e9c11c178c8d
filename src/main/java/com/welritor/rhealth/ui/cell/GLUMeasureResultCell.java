/*
 * A result banner 80dp tall on a drawable background, holding three white labels. The result type
 * sits at the top left, the unit at the bottom left, and a large result value at the right,
 * centred vertically. Every constructor runs initView, which creates the labels, so initValue and
 * setValue can be called right after construction in either order.
 */
package com.welritor.rhealth.ui.cell;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.rhealth.R;

public class GLUMeasureResultCell extends FrameLayout {

    private TextView resultTypeText;
    private TextView unitText;
    private TextView resultText;

    public GLUMeasureResultCell(Context context) {
        super(context);
        initView(context);
    }

    public GLUMeasureResultCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public GLUMeasureResultCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Sets the type and unit labels; the result value is set separately through setValue.
     */
    public void initValue(CharSequence resultType, CharSequence unit) {
        resultTypeText.setText(resultType);
        unitText.setText(unit);
    }

    public void initView(Context context) {
        setBackgroundResource(R.drawable.glu_result_background);
        resultTypeText = new TextView(context);
        resultTypeText.setTextColor(Color.WHITE);
        resultTypeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        addView(resultTypeText, LayoutHelper.createFrame(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity
                .TOP | Gravity.LEFT, 16, 16, 0, 0));

        unitText = new TextView(context);
        unitText.setTextColor(Color.WHITE);
        unitText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        addView(unitText, LayoutHelper.createFrame(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity
                .BOTTOM | Gravity.LEFT, 16, 0, 0, 16));

        resultText = new TextView(context);
        resultText.setTextColor(Color.WHITE);
        // The 50dp result text stands out on the right, across from the smaller type and unit
        // labels on the left.
        resultText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 50);

        addView(resultText, LayoutHelper.createFrame(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity
                .RIGHT | Gravity.CENTER_VERTICAL, 0, 0, 16, 0));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is fixed at exactly 80dp whatever the parent offers; width follows the parent.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(80), MeasureSpec.EXACTLY));
    }


    /**
     * Replaces only the large right-hand value and leaves the type and unit labels as they are.
     */
    public void setValue(CharSequence value) {
        resultText.setText(value);
    }

}
