/*
 * Lays out a vertical alert row with a title text on top and, below it, a right-aligned panel
 * holding a positive and a negative ActionBtn. Both buttons start hidden. onDraw can paint a
 * one-pixel bottom divider with a Paint that every instance shares.
 */
package com.welritor.rhealth.library.ui.cell;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.rhealth.library.session.ThemeColors;

public class AlertActionCell extends LinearLayout {
    /**
     * Gates the bottom line in onDraw; while false, no divider is drawn.
     */
    private boolean showDivider = false;

    private TextView titleView;
    private ActionBtn positiveBtn;
    private ActionBtn negativeBtn;

    public AlertActionCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public AlertActionCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // The paint is static, so only the first cell constructed creates it, and later instances
        // reuse the same color and 1-pixel stroke.
        if (dividerPaint == null) {
            dividerPaint = new Paint();
            dividerPaint.setColor(-2500135);
            dividerPaint.setStrokeWidth(1);
        }

        setOrientation(LinearLayout.VERTICAL);

        titleView = new TextView(context);
        titleView.setTextColor(-14606047);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        titleView.setGravity(Gravity.LEFT | Gravity.TOP);
        addView(titleView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 16, 16, 16, 10));

        LinearLayout actionPanel = new LinearLayout(context);
        actionPanel.setOrientation(LinearLayout.HORIZONTAL);
        // Right gravity pushes the buttons to the panel's end. The positive button sits left of
        // the negative one because it is added first.
        actionPanel.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        addView(actionPanel, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 16, 0, 16, 8));
        positiveBtn = new ActionBtn(context);
        positiveBtn.clearTextColor();
        actionPanel.addView(positiveBtn, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT));
        // Both buttons are GONE, so until a caller shows one, the wrap-content panel adds only its
        // 8 dp bottom margin to the height.
        positiveBtn.setVisibility(GONE);

        negativeBtn = new ActionBtn(context);
        negativeBtn.setTextColor(ThemeColors.textColor);
        actionPanel.addView(negativeBtn, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT));
        negativeBtn.setVisibility(GONE);
    }


    private static Paint dividerPaint;

    @Override
    protected void onDraw(Canvas canvas) {
        if (showDivider) {
            // The line runs from the left padding to the right padding at y = height - 1, the last
            // pixel row inside the view.
            canvas.drawLine(getPaddingLeft(), getHeight() - 1, getWidth() - getPaddingRight(), getHeight() - 1, dividerPaint);
        }
    }
}
