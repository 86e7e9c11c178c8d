/*
 * One 64-high row showing a round avatar drawable, a name and a grey subtitle, with an optional
 * divider drawn under the text. setValue fills all three views and decides whether onDraw runs at
 * all. The divider line uses a Paint shared by every instance. There is only a Context
 * constructor, so the cell is built in code rather than inflated from XML.
 */
package com.welritor.rhealth.ui.cell;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.ui.Image.AvatarDrawable;
import com.welritor.android.ui.Image.BackupImageView;
import com.welritor.rhealth.R;

public class AvatarDeviceCell extends FrameLayout {

    private BackupImageView bIView;
    private TextView name;
    private TextView subName;
    private boolean needsDivider;

    /**
     * Static and created by the first instance only, so its color comes from that instance's
     * resources and is reused by every later cell.
     */
    private static Paint paint;
    private AvatarDrawable drawable;

    public AvatarDeviceCell(Context context) {
        super(context);
        if (paint == null) {
            paint = new Paint();
            paint.setColor(getResources().getColor(R.color.colorGrey));
            paint.setStrokeWidth(1);
        }
        bIView = new BackupImageView(context);
        // A round radius of dp(18) on a dp(36) image is half its size, which renders the avatar as
        // a circle inside its 40 by 40 frame.
        bIView.setRoundRadius(AndroidUtilities.dp(18));
        bIView.setSize(AndroidUtilities.dp(36), AndroidUtilities.dp(36));
        addView(bIView, LayoutHelper.createFrame(40, 40, Gravity.CENTER_VERTICAL | Gravity.LEFT, 16, 0, 0, 0));
        drawable = new AvatarDrawable();
        name = new TextView(context);
        name.setTextColor(0xff000000);
        name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        name.setLines(1);
        name.setMaxLines(1);
        name.setSingleLine(true);
        name.setEllipsize(TextUtils.TruncateAt.END);
        name.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        // The name at top offset 10 and the subtitle at offset 33 stack the two lines inside the
        // fixed 64 height.
        addView(name, LayoutHelper.createFrame(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.LEFT, 68, 10, 16, 0));
        subName = new TextView(context);
        subName.setTextColor(getResources().getColor(R.color.colorGrey));
        subName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        subName.setLines(1);
        subName.setMaxLines(1);
        subName.setSingleLine(true);
        subName.setEllipsize(TextUtils.TruncateAt.END);
        subName.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        addView(subName, LayoutHelper.createFrame(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.LEFT, 68, 33, 16, 0));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (needsDivider) {
            // Starts at the name's left edge rather than the cell's, so the divider lines up under
            // the text and leaves the avatar column open; it ends 16 short of the right edge, one
            // pixel above the bottom.
            canvas.drawLine(name.getLeft(), getHeight() - 1, getWidth() - AndroidUtilities.dp(16), getHeight() - 1, paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(64), MeasureSpec.EXACTLY));
    }

    public void setValue(CharSequence nameValue, CharSequence subNameValue, Drawable avatar, boolean divider) {
        bIView.setImageDrawable(avatar);
        name.setText(nameValue);
        subName.setText(subNameValue);
        needsDivider = divider;
        // A FrameLayout skips onDraw by default, so this flag must be cleared whenever a divider
        // is wanted; setting it when divider is false lets the framework skip the draw call.
        setWillNotDraw(!divider);
    }
}
