/*
 * Shows a small tinted icon above a short caption in a cell held at 48dp high, with a coloured 2dp
 * line painted near its bottom edge. setStatus supplies the background, icon tint, caption and
 * line colour in one call. Until setStatus runs, the line uses the Paint's default colour.
 */
package com.welritor.rhealth.ui.cell;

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
import com.welritor.rhealth.R;

public class HealthStatusCell extends LinearLayout {

    /**
     * Shared by setStatus, which sets its colour, and onDraw, which strokes the bottom line with
     * it.
     */
    private Paint chatPaint;

    private TextView StatusText;
    private ImageView statusImage;

    public HealthStatusCell(Context context) {
        super(context);
        initView(context);

    }

    public HealthStatusCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public HealthStatusCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }


    /**
     * Each constructor calls this once. Another call would append a second icon and caption below
     * the first.
     */
    public void initView(Context context) {
        if (chatPaint == null) {
            chatPaint = new Paint();
            chatPaint.setStyle(Paint.Style.FILL);
            chatPaint.setStrokeWidth(AndroidUtilities.dp(2));
        }
        setOrientation(LinearLayout.VERTICAL);
        statusImage = new ImageView(context);
        StatusText = new TextView(context);
        StatusText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        StatusText.setTextColor(getResources().getColor(R.color.md_grey_700));
        statusImage.setImageResource(R.drawable.ic_brightness_7_white_24dp);
        this.addView(statusImage, LayoutHelper.createLinear(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL, 0, 4, 0, 0));
        this.addView(StatusText, LayoutHelper.createLinear(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL, 0, 2, 0, 0));
        // LinearLayout skips onDraw by default, so without this call the bottom line would never
        // be painted.
        setWillNotDraw(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The 2dp stroke is centred on height minus 2dp, so it covers roughly the band from 3dp to
        // 1dp above the bottom edge.
        canvas.drawLine(0, getHeight() - AndroidUtilities.dp(2), getWidth(), getHeight() - AndroidUtilities.dp(2), chatPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's height constraint is discarded, so the cell is always exactly 48dp tall
        // whatever its content.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(48), MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setStatus(int imageResource, CharSequence text, int backgroundColor, int linecolor) {
        setBackgroundColor(backgroundColor);
        // imageResource is looked up as a colour resource and used as a tint. The drawable set in
        // initView itself stays the same.
        statusImage.setColorFilter(getResources().getColor(imageResource));
        StatusText.setText(text);
        chatPaint.setColor(linecolor);
    }
}
