/*
 * A header block filled with the theme's primary colour, showing one device image in its centre.
 * It does not override onMeasure, so its height comes from the layout params it is given.
 * setDeviceIcon swaps the image by drawable resource id.
 */
package com.welritor.rhealth.ui.cell;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.rhealth.R;

public class DeviceHeadCell extends FrameLayout {

    private ImageView deviceIcon;

    public DeviceHeadCell(Context context) {
        super(context);
        init(context);
    }

    public DeviceHeadCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DeviceHeadCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setBackgroundResource(R.color.theme_primary);
        deviceIcon = new ImageView(context);
        addView(deviceIcon, LayoutHelper.createFrame(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity
                .CENTER));
    }

    /**
     * Replaces the centred image; it can be called any time after construction, since init creates
     * the view.
     */
    public void setDeviceIcon(int resId) {
        deviceIcon.setImageResource(resId);
    }
}
