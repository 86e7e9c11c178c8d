/*
 * Builds a fixed-height row from two single-line, end-ellipsized text views in a frame: the title
 * anchored left and the value anchored right, both vertically centred. setTextAndValue, or setText
 * without a value, fills the row and sets the needDivider flag that both measuring and drawing
 * read.
 */
package com.welritor.android.ui.cells;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;

/**
 * A 48dp row: text on the left, an optional grey value on the right, and an optional bottom
 * divider.
 */
public class TextSettingsCell extends FrameLayout {

    /**
     * One paint for every instance, set up by the first constructor.
     */
    private static Paint paint;
    private TextView textView;
    private TextView valueTextView;
    private boolean needDivider;

    public TextSettingsCell(Context context) {
        super(context);
        if (paint == null) {
            paint = new Paint();
            paint.setColor(0xffd9d9d9);
            paint.setStrokeWidth(1);
        }

        textView = new TextView(context);
        textView.setTextColor(0xff212121);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        // Both views span the full row height with 16dp side margins, so their gravity centres the
        // text vertically in the row.
        addView(textView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.MATCH_PARENT, Gravity.LEFT | Gravity.TOP, 16, 0, 16, 0));

        valueTextView = new TextView(context);
        valueTextView.setTextColor(0xff757575);
        valueTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        valueTextView.setSingleLine(true);
        valueTextView.setEllipsize(TextUtils.TruncateAt.END);
        valueTextView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        addView(valueTextView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.MATCH_PARENT, Gravity.RIGHT | Gravity.TOP, 16, 0, 16, 0));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is forced to exactly 48dp whatever the parent offers, plus one pixel when a
        // divider shows.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(48) + (needDivider ? 1 : 0), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (needDivider) {
            // The line starts 16dp in, under the title's left margin, and runs to the right edge
            // on the last pixel row, which is the one onMeasure added.
            canvas.drawLine(AndroidUtilities.dp(16), getHeight() - 1, getWidth(), getHeight() - 1, paint);
        }
    }

    public void setTextColor(int color) {
        textView.setTextColor(color);
    }

    public void setText(String text, boolean divider) {
        // Passing null as the value hides the value view through the emptiness check in
        // setTextAndValue.
        setTextAndValue(text, null, divider);
    }

    public void setTextAndValue(String text, CharSequence value, boolean divider) {
        textView.setText(text);
        valueTextView.setText(value);
        // A null or empty value makes the view GONE, so it takes no space in layout.
        valueTextView.setVisibility(TextUtils.isEmpty(value) ? GONE : VISIBLE);
        needDivider = divider;
        // Drawing is turned on only when a divider is needed, and requestLayout is required
        // because the divider changes the measured height.
        setWillNotDraw(!divider);
        requestLayout();
    }
}
