/*
 * Shows a date range as a card: a calendar icon on the left, the start date beside it, the end
 * date on the right, and a '>' chevron drawn in the middle. Every constructor runs the same init.
 * Callers fill the two texts at any time through setStartDate and setEndDate. The card's height is
 * forced to 48dp whatever layout parameters it gets.
 */
package com.welritor.rhealth.ui.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.rhealth.R;

public class StartAndEndDataView extends CardView {

    /**
     * Shared by every instance and created only by the first init call, so all cards draw the
     * chevron with the same grey 1px stroke.
     */
    private static Paint paint;
    private TextView startTextView;
    private TextView endTextview;

    public StartAndEndDataView(Context context) {
        super(context);
        init(context);
    }

    public StartAndEndDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public StartAndEndDataView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setRadius(AndroidUtilities.dp(2));

        if (paint == null) {
            paint = new Paint();
            paint.setColor(0xffd9d9d9);
            paint.setDither(true);
            paint.setStyle(Paint.Style.STROKE);
            paint.setAntiAlias(true);
            paint.setStrokeWidth(1);
        }
        ImageView imageView = new ImageView(context);
        imageView.setImageResource(R.drawable.ic_perm_contact_calendar_black_24dp);
        addView(imageView, LayoutHelper.createFrame(48, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL, 8, 8, 8, 8));


        startTextView = new TextView(context);
        startTextView.setTextSize(18);
        startTextView.setTextColor(getResources().getColor(R.color.md_grey_700));
        startTextView.getPaint().setFakeBoldText(true);
        // The icon box is 48 wide, so a left margin of 48 + 16 keeps the start text clear of the
        // icon.
        addView(startTextView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL, 48 + 16, 8, 8, 8));

        endTextview = new TextView(context);
        endTextview.setTextSize(18);
        endTextview.setTextColor(getResources().getColor(R.color.md_grey_700));
        endTextview.getPaint().setFakeBoldText(true);
        addView(endTextview, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_VERTICAL | Gravity.RIGHT, 8, 8, 48, 8));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The two strokes of a '>' centred on the card, reaching 24 pixels (not dp) either side of
        // the middle. For a 400 by 100 canvas, the first runs from (176, 0) to (224, 50) and the
        // second from (224, 50) back to (176, 100).
        canvas.drawLine(canvas.getWidth() / 2 - 24, 0, canvas.getWidth() / 2 + 24, canvas.getHeight() / 2, paint);
        canvas.drawLine(canvas.getWidth() / 2 + 24, canvas.getHeight() / 2, canvas.getWidth() / 2 - 24, canvas.getHeight(), paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width follows the parent's spec, and height is always exactly 48dp, so the chevron spans
        // that fixed height.
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(48), View.MeasureSpec.EXACTLY));
    }

    public void setEndDate(CharSequence date) {
        endTextview.setText(date);
    }

    public void setStartDate(CharSequence date) {
        startTextView.setText(date);
    }
}
