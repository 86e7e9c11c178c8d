/*
 * Builds a horizontal list row: a fixed 48dp icon, a title that takes the leftover width, and a
 * trailing action image that starts as a right chevron. Callers fill it through the setters after
 * construction, and every constructor runs the same view setup. A divider along the bottom is
 * painted by onDraw once setNeedDivider(true) has been set.
 */
package com.welritor.rhealth.library.ui.cell;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.rhealth.library.AppResources;

public class IconTextActionCell extends LinearLayout {
    private final Paint dividerPaint = new Paint();
    private ImageView iconView;
    private TextView titleView;
    private ImageView actionView;
    private boolean needDivider = false;

    public IconTextActionCell(Context context) {
        super(context);
        initView(context);
    }

    public IconTextActionCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public IconTextActionCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        setOrientation(HORIZONTAL);
        // LinearLayout skips onDraw by default when it has no background, so this flag is what
        // lets the divider be painted.
        setWillNotDraw(false);

        iconView = new ImageView(context);
        addView(iconView, LayoutHelper.createLinear(48, 48, 16, 8, 16, 8));
        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        titleView.setGravity(Gravity.CENTER_VERTICAL);
        titleView.setTextColor(getResources().getColor(AppResources.ColorResources.md_grey_700));
        // Weight 1 lets the title take whatever width the icon and the action image leave over.
        addView(titleView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, 1.0f));

        actionView = new ImageView(context);
        actionView.setImageResource(AppResources.Drawables.ic_chevron_right_black_24dp);
        addView(actionView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER, 16, 0, 16, 0));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (needDivider) {
            // The line is drawn at y equal to the canvas height, so the 1dp stroke is centered on
            // the bottom edge and only its upper half falls inside the canvas.
            dividerPaint.setStrokeWidth(AndroidUtilities.dp(1f));
            dividerPaint.setColor(0xffd9d9d9);
            canvas.drawLine(0, canvas.getHeight(), canvas.getWidth(), canvas.getHeight(), dividerPaint);
        }
    }

    public void setActionImage(int res) {
        actionView.setImageResource(res);
    }

    public void setIcon(int res) {
        iconView.setImageResource(res);
    }


    /**
     * Only stores the flag; it is read on the next onDraw.
     */
    public void setNeedDivider(boolean needDivider) {
        this.needDivider = needDivider;
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }
}
