/*
 * Shows one line of text in a row that is always 48 dp tall, styled like SpinnerCell but with no
 * arrow and equal insets of 16 on both sides.
 */
package com.welritor.rhealth.library.ui.cell;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;

public class SpinnerDropdownCell extends FrameLayout {

    /**
     * The only child, written by setValue.
     */
    private TextView label;

    public SpinnerDropdownCell(Context context) {
        super(context);
        init(context);
    }

    public SpinnerDropdownCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SpinnerDropdownCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        label = new TextView(context);
        label.setTextColor(0xFF212121);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        label.setLines(1);
        label.setMaxLines(1);
        label.setSingleLine(true);
        label.setEllipsize(TextUtils.TruncateAt.END);
        label.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

        // The insets are equal on both sides because there is no arrow to leave room for; long
        // text ends in an ellipsis.
        addView(label, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.LEFT | Gravity.CENTER_VERTICAL, 16, 0, 16, 0));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is fixed at 48 dp whatever the parent offers.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(48), MeasureSpec.EXACTLY));
    }

    /**
     * Replaces the text shown.
     */
    public void setValue(CharSequence value) {
        label.setText(value);
    }
}
