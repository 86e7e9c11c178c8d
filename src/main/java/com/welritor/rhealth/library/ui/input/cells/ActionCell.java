/*
 * Builds a fixed-height, button-like row: one centered, single-line TextView that is cut off with
 * an ellipsis. It starts with the primary button background and white text. setValue sets its
 * label, and setNormalAction switches it to the normal background with a text color the caller
 * chooses.
 */
package com.welritor.rhealth.library.ui.input.cells;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.rhealth.library.AppResources;

public class ActionCell extends FrameLayout {
    private TextView textView;

    public ActionCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public ActionCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        textView = new TextView(context);
        textView.setBackgroundResource(AppResources.Drawables.btn_primary);
        textView.setTextColor(0XFFFFFFFF);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        textView.setLines(1);
        textView.setMaxLines(1);
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setGravity(Gravity.CENTER);

        // The text is 40 tall with 8 above and 8 below, so 8 + 40 + 8 = 56, the same height
        // onMeasure forces on the row; it is inset 16 on both sides.
        this.addView(textView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 40, Gravity.LEFT, 16, 8, 16, 8));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the height the parent asks for and measures the row at exactly 56 dp, so it
        // keeps one height in any layout.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(56), MeasureSpec.EXACTLY));
    }

    /**
     * Replaces both the background and the white text color set in initViews, so the caller must
     * pass a full ARGB color that shows on the normal background.
     */
    public void setNormalAction(int color) {
        textView.setBackgroundResource(AppResources.Drawables.btn_normal);
        textView.setTextColor(color);
    }

    public void setValue(String val) {
        textView.setText(val);
    }
}
