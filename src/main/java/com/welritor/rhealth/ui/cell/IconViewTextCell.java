/*
 * A fixed-height row with a tinted 36dp icon and a label, plus an optional one-pixel divider.
 * setText chooses whether the divider appears, and that choice also changes the row height
 * measured in onMeasure.
 */
package com.welritor.rhealth.ui.cell;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.rhealth.R;

public class IconViewTextCell extends FrameLayout {

    public ImageView imageView;
    private TextView textView;
    private boolean divide;

    /**
     * Static, so every instance shares the one Paint created by the first constructor.
     */
    private static Paint paint;

    public IconViewTextCell(Context context) {
        super(context);

        if (paint == null) {
            paint = new Paint();
            paint.setColor(0xffd9d9d9);
            paint.setStrokeWidth(1);
        }

        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        addView(imageView, LayoutHelper.createFrame(36, 36, Gravity.CENTER_VERTICAL | Gravity.LEFT, 16, 0, 0, 0));

        textView = new TextView(context);
        textView.setTextSize(17);
        textView.setTextColor(getResources().getColor(R.color.md_grey_700));
        // The 68dp left margin is the 16dp icon margin plus the 36dp icon plus a 16dp gap, so the
        // label starts just right of the icon.
        addView(textView, LayoutHelper.createFrame(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL | Gravity.LEFT, 68, 0, 0, 0));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (divide) {
            // A stroke width of 1 is in pixels, and the line is drawn on the last pixel row,
            // inside the extra height that onMeasure adds.
            canvas.drawLine(getPaddingLeft(), this.getHeight() - 1, getWidth() - getPaddingRight(), this.getHeight() - 1, paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The row is 48dp without a divider and 49dp with one.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(48 + (divide ? 1 : 0)), MeasureSpec.EXACTLY));
    }

    public void setText(int resId, String text, boolean divider) {
        imageView.setImageResource(resId);
        imageView.setColorFilter(getResources().getColor(R.color.theme_primary));
        textView.setText(text);
        divide = divider;
        // With no divider, the view skips onDraw entirely.
        setWillNotDraw(!divide);
    }
}
