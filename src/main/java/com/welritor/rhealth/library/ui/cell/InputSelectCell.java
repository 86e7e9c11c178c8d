/*
 * Lays out a form field as a colored title above a 48dp tappable row that holds a single-line
 * value and a right-aligned action icon. Tapping the row calls onSelect, which in this class
 * forwards to a ClickDelegate when one is set; subclasses override it to open their own pickers.
 * setEnableEdit both blocks taps and switches the optional bottom divider between a solid and a
 * dashed line.
 */
package com.welritor.rhealth.library.ui.cell;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.rhealth.library.AppResources;

public class InputSelectCell extends LinearLayout {
    /**
     * One Paint is shared by every instance and created by the first cell built; each onDraw sets
     * its color before drawing.
     */
    private static Paint paint = null;
    protected TextView titleView;
    protected TextView valueView;
    protected FrameLayout clickArea;
    protected ImageView actionView;
    private boolean enabled = true;
    private ClickDelegate delegate;
    private boolean needDivider = false;

    public InputSelectCell(Context context) {
        super(context);
        initView(context);
    }

    public InputSelectCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public InputSelectCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        if (paint == null) {
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setAlpha(255);
        }

        setOrientation(VERTICAL);
        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        titleView.setTextColor(0xff3e90cf);
        titleView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        AndroidUtilities.setMaterialTypeface(titleView);
        addView(titleView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.TOP, 16, 8, 16, 8));

        clickArea = new FrameLayout(context);
        clickArea.setClickable(true);
        clickArea.setBackgroundResource(AppResources.Drawables.list_selector);
        clickArea.setPadding(AndroidUtilities.dp(16), 0, AndroidUtilities.dp(16), 0);
        clickArea.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onSelect();
            }
        });

        // A height of 48 gives the row a fixed touch target whatever the value text is.
        addView(clickArea, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 48));


        valueView = new TextView(context);
        valueView.setTextColor(0xff212121);
        valueView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        valueView.setLines(1);
        valueView.setMaxLines(1);
        valueView.setSingleLine(true);
        valueView.setEllipsize(TextUtils.TruncateAt.END);
        valueView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        // The 48dp right margin keeps the text clear of the 24dp action icon and its 4dp right
        // margin.
        clickArea.addView(valueView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.LEFT | Gravity.CENTER_VERTICAL, 0, 0, 48, 0));

        actionView = new ImageView(context);
        actionView.setScaleType(ImageView.ScaleType.CENTER);
        clickArea.addView(actionView, LayoutHelper.createFrame(24, 24, Gravity.RIGHT | Gravity.CENTER_VERTICAL, 0, 0, 4, 0));
    }

    /**
     * Private, so the delegate can only be set from within this class.
     */
    private void setDelegate(ClickDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Subclasses replace this to show their own chooser; with no delegate, a tap does nothing
     * here.
     */
    protected void onSelect() {
        if (delegate != null) {
            delegate.onAction();
        }
    }

    public void setTitleAndValue(CharSequence title, CharSequence value) {
        titleView.setText(title);
        valueView.setText(value);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (needDivider) {
            // Both divider styles sit 1dp above the bottom edge.
            int dp = AndroidUtilities.dp(1);
            if (enabled) {
                paint.setColor(0x1e000000);
                // The solid line is inset 16dp at each end.
                canvas.drawLine(AndroidUtilities.dp(16), getHeight() - dp, getWidth() - AndroidUtilities.dp(16), getHeight() - dp, paint);
            } else {
                // dashed divider while editing is disabled
                paint.setColor(0x44000000);
                float dash = AndroidUtilities.dp(1);
                float gap = AndroidUtilities.dp(16);
                // Each dash is 1dp long and a new one starts every 3dp, beginning 16dp from the
                // left; with dp(1) = 2px that gives a 2px dash every 6px from x = 32px.
                for (float x = 0; x <= getWidth() - AndroidUtilities.dp(16); x += dash * 3) {
                    canvas.drawLine(gap + x, getHeight() - dp, gap + x + dash, getHeight() - dp, paint);
                }
            }
        }
    }

    public void setAction(int resId) {
        actionView.setImageResource(resId);
        // Clears any tint so the new image shows in its own colors.
        actionView.clearColorFilter();
    }

    public void setEnableEdit(boolean enableEdit) {
        this.enabled = enableEdit;
        // A disabled click area ignores taps, so onSelect is not reached; the flag also selects
        // the dashed divider.
        clickArea.setEnabled(enableEdit);
    }

    public void setNeedDivider(boolean needDivider) {
        this.needDivider = needDivider;
        // Drawing is turned on only while a divider is needed and skipped otherwise.
        setWillNotDraw(!needDivider);
    }

    public void setValue(CharSequence value) {
        valueView.setText(value);
    }

    public void setValueHint(CharSequence hint) {
        valueView.setHint(hint);
    }

    /**
     * Called by the base class's onSelect when a tap reaches the row.
     */
    public interface ClickDelegate {
        void onAction();
    }
}
