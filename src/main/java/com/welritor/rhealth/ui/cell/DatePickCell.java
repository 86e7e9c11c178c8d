/*
 * A horizontal row, 48dp tall, with a date label that takes the free width and an image after it.
 * A click on the image and a click anywhere else on the row both end in the same onClick(View).
 * That method passes the click on to the IOnClick set through setOnClick, and does nothing while
 * none is set.
 */
package com.welritor.rhealth.ui.cell;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.rhealth.R;

public class DatePickCell extends LinearLayout implements View.OnClickListener {

    private TextView date;
    private ImageView picker;

    private IOnClick onClick;

    public DatePickCell(Context context) {
        super(context);
        init(context);
    }

    public DatePickCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DatePickCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        date = new TextView(context);
        date.setTextColor(getResources().getColor(R.color.colorOrange));
        date.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        // Zero width with weight 1 lets the date text take all the width the image leaves.
        addView(date, LayoutHelper.createLinear(0, LayoutParams.WRAP_CONTENT, 1, Gravity.CENTER,
                0, 4, 0, 4));

        picker = new ImageView(context);
        addView(picker, LayoutHelper.createLinear(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER,
                0, 4, 0, 4));
        picker.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the image click into the row's own handler, so both click targets share
                // one callback path.
                DatePickCell.this.onClick(DatePickCell.this);
            }
        });
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A null listener means clicks are ignored, so setOnClick(null) also detaches it.
        if (onClick != null) {
            onClick.onClick();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is forced to exactly 48dp; width follows the parent.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(48), MeasureSpec.EXACTLY));
    }

    public void setDate(String dateStr) {
        date.setText(dateStr);
    }

    public void setImage(int resId) {
        picker.setImageResource(resId);
    }

    public void setOnClick(IOnClick onClick) {
        this.onClick = onClick;
    }

}
