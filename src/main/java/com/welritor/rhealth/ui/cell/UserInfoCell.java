/*
 * Shows one row: a round avatar and a text label, with an optional one-pixel bottom divider. The
 * constructors build no children, so initView must run before setValue, which feeds one string to
 * both the avatar and the label. onMeasure and onDraw then read the divider flag that setValue
 * stores.
 */
package com.welritor.rhealth.ui.cell;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.ui.Image.AvatarDrawable;
import com.welritor.images.ui.CloudImageView;
import com.welritor.rhealth.R;

public class UserInfoCell extends FrameLayout {
    private CloudImageView mCloudImageView;
    private TextView textView;
    private AvatarDrawable drawable;
    private Paint paint;
    private boolean divider;

    public UserInfoCell(Context context) {
        super(context);
    }

    public UserInfoCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UserInfoCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void initView(Context context) {
        if (paint == null) {
            paint = new Paint();
            paint.setColor(0xffeeeeee);
            paint.setStrokeWidth(1);
        }
        // The avatar starts with empty text and a fixed green colour until setValue supplies the
        // real string.
        drawable = new AvatarDrawable();
        drawable.setInfo("", getResources().getColor(R.color.md_green_400));
        mCloudImageView = CloudImageView.create(context, drawable);
        mCloudImageView.setRound(18);
        textView = new TextView(context);
        textView.setTextSize(18);
        textView.setTextColor(getResources().getColor(R.color.md_grey_700));
        addView(mCloudImageView, LayoutHelper.createFrame(36, 36, Gravity.LEFT | Gravity.CENTER_VERTICAL, 16, 0, 0, 0));
        // The label's left margin of 68 clears the avatar: 16 of margin, plus 36 of width, plus a
        // 16 gap.
        addView(textView, LayoutHelper.createFrame(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL, 68, 0, 0, 0));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (divider) {
            // Drawn on the last pixel row, which onMeasure adds when the divider is on.
            canvas.drawLine(getPaddingLeft(), getHeight() - 1, getWidth() - getPaddingRight(), getHeight() - 1, paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is fixed whatever the parent asks: AndroidUtilities.dp(56), plus one pixel
        // for the divider row.
        int height = AndroidUtilities.dp(56) + (divider ? 1 : 0);
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    public void setValue(String value, boolean divider) {
        drawable.setInfo(value);
        textView.setText(value);
        this.divider = divider;
        // A FrameLayout marked as not drawing skips onDraw, so drawing is switched on only when a
        // divider must be painted.
        setWillNotDraw(!divider);
    }
}
