/*
 * Shows a fixed-height list row with a single-line label on the left and a switch on the right,
 * plus an optional one-pixel divider along the bottom. setTextAndCheck fills the label, sets the
 * switch state and decides whether the divider is drawn. onMeasure reserves one extra pixel for
 * that divider, and onDraw paints it. The switch does not take focus or clicks itself, so its
 * state changes through setChecked or setTextAndCheck.
 */
package com.welritor.rhealth.ui.cell;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.FrameLayoutFixed;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.ui.Components.Switch;
import com.welritor.rhealth.R;

public class TextCheckSwitchCell extends FrameLayoutFixed {

    /**
     * Static and created lazily by the first cell's initView, so every instance draws its divider
     * with the same light grey one-pixel paint.
     */
    private static Paint dividerPaint;
    private TextView textView;
    private com.welritor.android.ui.Components.Switch switchView;
    /**
     * Set only by setTextAndCheck and read by onMeasure and onDraw, so a change takes effect on
     * the next measure and draw pass.
     */
    private boolean showDivider;

    public TextCheckSwitchCell(Context context) {
        super(context);
        initView(context);
    }

    public TextCheckSwitchCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public TextCheckSwitchCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public boolean getChecked() {
        return switchView.isChecked();
    }

    public void initView(Context context) {
        if (dividerPaint == null) {
            dividerPaint = new Paint();
            dividerPaint.setColor(0xffeeeeee);
            dividerPaint.setStrokeWidth(1);
        }

        setBackgroundResource(R.drawable.list_selector);

        textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        textView.setLines(1);
        textView.setMaxLines(1);
        textView.setSingleLine(true);
        textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        addView(textView, com.welritor.android.ui.Components.LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.TOP | Gravity.LEFT, 17, 0, 17, 0));

        switchView = new com.welritor.android.ui.Components.Switch(context);
        // Keeps the switch out of focus and click handling, so it is not a separate touch target
        // inside the row.
        switchView.setDuplicateParentStateEnabled(false);
        switchView.setFocusable(false);
        switchView.setFocusableInTouchMode(false);
        switchView.setClickable(false);
        addView(switchView, com.welritor.android.ui.Components.LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL, 14, 0, 14, 0));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (showDivider) {
            // The line sits on the last pixel row and runs from the left padding edge to the right
            // padding edge.
            canvas.drawLine(getPaddingLeft(), getHeight() - 1, getWidth() - getPaddingRight(), getHeight() - 1, dividerPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = AndroidUtilities.dp(48);
        // Height is forced with EXACTLY, ignoring the parent's height spec. It is 48dp, plus one
        // pixel when a divider is shown, so the line at height-1 gets its own row below the 48dp
        // content area.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height + (showDivider ? 1 : 0), MeasureSpec.EXACTLY));
    }

    public void setChecked(boolean checked) {
        switchView.setChecked(checked);
    }

    public void setTextAndCheck(String text, boolean checked, boolean divider) {
        textView.setText(text);
        // On API levels below 11 the switch's layout is reset and re-requested before its state is
        // set.
        if (Build.VERSION.SDK_INT < 11) {
            switchView.resetLayout();
            switchView.requestLayout();
        }
        switchView.setChecked(checked);
        showDivider = divider;
        // Lets onDraw run when a divider is wanted; with divider false the view can skip its own
        // drawing.
        setWillNotDraw(!divider);
    }

    public void setTextSize(int size) {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
    }
}
