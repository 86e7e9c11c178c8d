/*
 * Chart marker that shows the highlighted entry's value inside a red pin shape. The chart passes
 * the selected entry to refreshContent, which stores the value as text. onDraw then paints the pin
 * and that text. The offsets put the marker's horizontal center and its bottom edge at the
 * highlighted point.
 */
package com.welritor.rhealth.ui.cell;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.welritor.android.AndroidUtilities;
import com.welritor.rhealth.R;

import java.text.DecimalFormat;

public class MarkerViewCell extends MarkerView {
    private String value;

    public MarkerViewCell(Context context, int layoutResource) {
        super(context, layoutResource);
        // MarkerView is a view group, and view groups skip onDraw by default; this turns drawing
        // on.
        setWillNotDraw(false);
    }

    @Override
    public int getXOffset() {
        return -(getWidth() / 2);
    }

    @Override
    public int getYOffset() {
        return -getHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);

        paint.setColor(this.getResources().getColor(R.color.md_red_300));
        float width = AndroidUtilities.dp(64);
        float height = AndroidUtilities.dp(64);
        float x = width / 2;
        float y = height / 2;
        float indicatorRadius = width / 3;
        final float startAngle = 180f;
        final float sweepAngle = 260f;
        // The 100 degrees the arc leaves open are split evenly, giving 50 degrees on each side of
        // straight down.
        final float degrees = (360f - sweepAngle) / 2f;
        float angle = (float) Math.toRadians(degrees);
        RectF rectF = new RectF(x - indicatorRadius, y - indicatorRadius, x + indicatorRadius, y + indicatorRadius);
        // The start angle works out to 180 - (260 - 180) / 2 = 140. Sweeping 260 clockwise ends at
        // 400, which is 40, so the gap lies at the bottom between 40 and 140 degrees. With FILL
        // and useCenter false, the region between the arc and its chord is filled.
        canvas.drawArc(rectF, startAngle - (sweepAngle - startAngle) / 2f, sweepAngle, false, paint);

        Path myPath = new Path();
        myPath.moveTo(x, y);
        // Fills the gap with a shape running from the center to both arc ends and to a tip r / cos
        // 50° (about 1.56 r) below the center, which is where the tangents at the arc ends meet.
        myPath.lineTo((float) (x - indicatorRadius * Math.sin(angle)), (float) (y + indicatorRadius * Math.cos(angle)));
        myPath.lineTo(x, (float) (y + indicatorRadius / Math.cos(angle)));
        myPath.lineTo((float) (x + indicatorRadius * Math.sin(angle)), (float) (y + indicatorRadius * Math.cos(angle)));
        canvas.drawPath(myPath, paint);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(Color.WHITE);
        paint.setTextSize(AndroidUtilities.dp(11));
        // The text baseline sits at the circle's center, so the digits appear just above it.
        canvas.drawText(value, x, y, paint);
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        float ddd = e.getVal();
        DecimalFormat df = new DecimalFormat("0.00");
        // Two decimal places: 120.5 becomes "120.50". The string is kept for the next onDraw.
        value = df.format(ddd);
    }
}
