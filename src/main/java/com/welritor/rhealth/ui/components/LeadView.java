/*
 * Draws a row fixed at 48dp tall, with a grey line across its top edge. Pinned to its right is a
 * group holding a text label followed by an image tinted to match the text. Only taps on that
 * group reach the IOnClick passed to setOnClick; taps elsewhere in the row do nothing. setText and
 * setImageResId fill the two children.
 */
package com.welritor.rhealth.ui.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.rhealth.R;
import com.welritor.rhealth.ui.cell.IOnClick;

public class LeadView extends RelativeLayout {
    private TextView text;
    private ImageView image;
    private LinearLayout layout;
    private IOnClick onClick;
    /**
     * Static, so the first instance creates it and every instance shares it. With the stroke style
     * and the default width of 0, it draws a one-pixel hairline.
     */
    private static Paint paint;

    public LeadView(Context context) {
        super(context);
        init(context);
    }

    public LeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LeadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // A layout skips onDraw unless told otherwise, and onDraw draws the divider.
        setWillNotDraw(false);
        if (paint == null) {
            paint = new Paint();
            paint.setColor(getResources().getColor(R.color.colorShallowGrey));
            paint.setDither(true);
            paint.setStyle(Paint.Style.STROKE);
        }

        layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        text = new TextView(context);
        // Without a unit, the size is taken in scaled pixels (sp).
        text.setTextSize(16);
        text.setTextColor(getResources().getColor(R.color.text_primary));
        layout.addView(text, LayoutHelper.createLinear(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL));
        image = new ImageView(context);
        // The colour filter tints the image with the same colour as the text.
        image.setColorFilter(getResources().getColor(R.color.text_primary));
        layout.addView(image, LayoutHelper.createLinear(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL));

        // A right margin of 16 is passed here and the layout is pinned to the right edge and
        // centred vertically.
        RelativeLayout.LayoutParams params = LayoutHelper.createRelative(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0, 0, 16, 0);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        addView(layout, params);

        layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check lets a tap arrive before setOnClick has been called, without failing.
                if (null != onClick) {
                    onClick.onClick();
                }
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A full-width line at y = 0, forming a divider along the top edge.
        canvas.drawLine(0, 0, canvas.getWidth(), 0, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is forced to exactly 48dp, while the width follows the parent.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(48), MeasureSpec.EXACTLY));
    }

    public void setImageResId(int resId) {
        image.setImageResource(resId);
    }

    public void setOnClick(IOnClick onClick) {
        this.onClick = onClick;
    }

    public void setText(String content) {
        text.setText(content);
    }
}
