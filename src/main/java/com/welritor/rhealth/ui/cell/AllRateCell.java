/*
 * One fixed-height row for a measured rate: an icon and a name on the left, a standard or status
 * text in a fixed column, and the value right-aligned. Each constructor calls initView once to
 * build the children, and callers then fill them through the setters. The two-argument
 * setStandardText also colors the status text.
 */
package com.welritor.rhealth.ui.cell;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.rhealth.R;

public class AllRateCell extends FrameLayout {

    private ImageView imageView;
    private TextView nameText;
    /**
     * Public, unlike the other text views, so callers can reach the status text directly.
     */
    public TextView standardText;
    private TextView valueText;

    public AllRateCell(Context context) {
        super(context);
        initView(context);
    }

    public AllRateCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public AllRateCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Must run only once per instance, because every call adds a fresh set of children.
     */
    public void initView(Context context) {
        imageView = new ImageView(context);
        standardText = new TextView(context);
        addView(imageView, LayoutHelper.createFrame(24, 24.0f, Gravity.LEFT | Gravity.CENTER_VERTICAL, 16.0f, 0, 0.0f, 0));
        nameText = new TextView(context);
        nameText.setTextColor(getResources().getColor(R.color.md_grey_700));
        // setTextSize without a unit uses sp, unlike the dip sizes used in the other cells.
        nameText.setTextSize(16);
        addView(nameText, LayoutHelper.createFrame(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL, 56.0f, 0, 0, 0));

        valueText = new TextView(context);
        valueText.setTextSize(16);
        valueText.setTextColor(context.getResources().getColor(R.color.text_primary));
        standardText.setGravity(Gravity.LEFT);
        // The status column is 140 wide and starts at offset 150 from the left, while the value is
        // right-aligned 16 from the right edge.
        addView(standardText, LayoutHelper.createFrame(140, LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL, 150.0f, 0, 0, 0));
        addView(valueText, LayoutHelper.createFrame(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL, 0, 0, 16.0f, 0));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is forced to AndroidUtilities.dp(48) with EXACTLY, so the height the parent asks
        // for is ignored and only the width is negotiated.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(48), MeasureSpec.EXACTLY));
    }

    public void setImageAndName(int id, String resultString) {
        imageView.setImageResource(id);
        nameText.setText(resultString);
    }

    /**
     * Leaves the text color as it was, so a reused cell keeps the green or red from an earlier
     * two-argument call.
     */
    public void setStandardText(CharSequence value) {
        standardText.setText(value);
    }

    /**
     * true gives md_green_500 and false gives md_red_300; the color is set before the text, so
     * both change in the same call.
     */
    public void setStandardText(boolean isNomal, CharSequence value) {
        if (isNomal) {
            standardText.setTextColor(getResources().getColor(R.color.md_green_500));
        } else {
            standardText.setTextColor(getResources().getColor(R.color.md_red_300));
        }
        standardText.setText(value);
    }

    public void setValueText(CharSequence value) {
        valueText.setText(value);
    }
}
