/*
 * Displays one centred, single-line text value, cut with an ellipsis at the end, in a row fixed at
 * 48dp, with an optional full-width grey divider on its last pixel row. setValue sets both the
 * text and whether the divider is drawn. TitleTextInputCell uses these cells as the rows of its
 * unit popup.
 */
package com.welritor.rhealth.ui.cell;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;

public class TextInfoCell extends FrameLayout {

    private TextView textView;
    private Paint paint;
    private boolean needDivider;

    public TextInfoCell(Context context) {
        super(context);
        init(context);
    }

    public TextInfoCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TextInfoCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        if (paint == null) {
            paint = new Paint();
            paint.setColor(0xffd9d9d9);
            paint.setStrokeWidth(1);
        }

        textView = new TextView(context);
        textView.setTextColor(0xde000000);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setGravity(Gravity.CENTER);
        // The 8dp side margins keep centred text from touching the edges before the ellipsis cuts
        // it.
        addView(textView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT,
                Gravity.CENTER, 8, 0, 8, 0));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (needDivider) {
            // The divider spans the full width, and the height is not grown by a pixel, so the
            // line lies on the bottom row of the 48dp area.
            canvas.drawLine(0, getHeight() - 1, getWidth(), getHeight() - 1, paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(48), MeasureSpec.EXACTLY));
    }

    public void setValue(String value, boolean divider) {
        textView.setText(value);
        needDivider = divider;
        // onDraw is needed only while a divider is requested.
        setWillNotDraw(!needDivider);
    }
}
