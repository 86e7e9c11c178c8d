/*
 * Shows a logo drawable centred in a frame fixed at 72dp tall, with an inset of 16 on the left and
 * right and 8 on the top and bottom.
 */
package com.welritor.rhealth.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.rhealth.R;

public class LogoCell extends FrameLayout {
    private ImageView imageView;

    public LogoCell(Context context) {
        super(context);
        initView(context);
    }

    public LogoCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public LogoCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public void initView(Context context) {
        imageView = new ImageView(context);
        imageView.setImageResource(R.drawable.company_logo);
        // CENTER draws the drawable at its own size without scaling, so a larger logo is cropped
        // rather than shrunk.
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        addView(imageView, LayoutHelper.createFrame(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT,Gravity.LEFT|Gravity.CENTER_VERTICAL,16,8,16,8));

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With 8 above and 8 below, the image area is 72 − 16 = 56 tall.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(72), MeasureSpec.EXACTLY));
    }
}
