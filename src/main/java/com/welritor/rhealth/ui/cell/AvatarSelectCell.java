/*
 * Shows a single avatar image, unscaled and centred, in an 88-high cell; setValue sets the image.
 */
package com.welritor.rhealth.ui.cell;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;

public class AvatarSelectCell extends FrameLayout {

    private ImageView avatarView;

    public AvatarSelectCell(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        avatarView = new ImageView(context);
        // CENTER draws the image at its own size without scaling, so an image larger than 56 is
        // cropped at the frame edges.
        avatarView.setScaleType(ImageView.ScaleType.CENTER);
        // The 56 image plus top and bottom offsets of 16 each add up to the forced height of 88.
        addView(avatarView, LayoutHelper.createFrame(56, 56, Gravity.CENTER, 16, 16, 16, 16));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(88), MeasureSpec.EXACTLY));
    }

    public void setValue(int res) {
        avatarView.setImageResource(res);
    }
}
