/*
 * Grey strip holding a TextView label, with a 1 px grey line along its top and bottom edges and a
 * fixed height of 32 dp.
 */
package com.welritor.rhealth.ui.cell;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.rhealth.R;

public class ShadowTextCell extends LinearLayout {

    private TextView textView;
    /**
     * Static, so one Paint is shared by every instance and its colour comes from the first
     * instance's resources.
     */
    private static Paint paint;

    public ShadowTextCell(Context context) {
        super(context);
        init(context);
    }

    public ShadowTextCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ShadowTextCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);

        setBackgroundColor(getResources().getColor(R.color.colorShallowGrey));

        if (paint == null) {
            paint = new Paint();
            paint.setColor(getResources().getColor(R.color.colorGrey));
            paint.setStrokeWidth(1);
        }

        textView = new TextView(context);
        textView.setTextColor(getResources().getColor(R.color.colorDeepGrey));
        textView.setGravity(Gravity.CENTER);
        addView(textView, LayoutHelper.createLinear(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER, 16, 0, 0, 0));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawLine(0, 0, canvas.getWidth(), 0, paint);
        // Drawn at height - 1 so the bottom line stays inside the canvas.
        canvas.drawLine(0, canvas.getHeight() - 1, canvas.getWidth(), canvas.getHeight() - 1, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width follows the parent's spec; height is always exactly 32 dp.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(32), MeasureSpec.EXACTLY));
    }

    public void setText(CharSequence text) {
        textView.setText(text);
        // Clears the will-not-draw flag a LinearLayout has by default, letting onDraw draw the two
        // lines.
        setWillNotDraw(false);
    }
}
