/*
 * A 112-high block with a round avatar centred at the top, a one-line action label beneath it and
 * an optional bottom divider. The avatar can come from a resource, from a path handed to
 * CloudImageView, or from a bitmap decoded from a file. setTextAndValue also sets the label and
 * the divider, while setValue and the setAvatarView methods change only the image.
 */
package com.welritor.rhealth.ui.cell;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.images.ui.CloudImageView;
import com.welritor.rhealth.R;

public class AvatarInputCell extends FrameLayout {

    private CloudImageView avatarView;
    private TextView actionView;
    private boolean needDivider;
    private Paint paint;

    public AvatarInputCell(Context context) {
        super(context);
        init(context);
    }

    public AvatarInputCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AvatarInputCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        if (paint == null) {
            paint = new Paint();
            paint.setColor(0xffd9d9d9);
            paint.setStrokeWidth(1);
        }
        avatarView = CloudImageView.create(context);
        avatarView.setRound(AndroidUtilities.dp(56));
        // The placeholder is installed once at build time, and none of the setters reset it.
        avatarView.setPlaceholderImage(getResources().getDrawable(R.drawable.avatar_man1));
        // The avatar's top offset of 16 plus its 56 height ends at 72 of the fixed 112, leaving 40
        // for the label, which sits 8 above the bottom.
        addView(avatarView, LayoutHelper.createFrame(56, 56, Gravity.CENTER_HORIZONTAL | Gravity.TOP, 16, 16, 16, 0));

        actionView = new TextView(context);
        actionView.setTextColor(0xde000000);
        actionView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        actionView.setSingleLine(true);
        actionView.setEllipsize(TextUtils.TruncateAt.END);
        actionView.setGravity(Gravity.CENTER);
        addView(actionView, LayoutHelper.createFrame(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 16, 0, 16, 8));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (needDivider) {
            canvas.drawLine(AndroidUtilities.dp(16), getHeight() - 1, getWidth() - AndroidUtilities.dp(16), getHeight() - 1, paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(112), MeasureSpec.EXACTLY));
    }

    public void setAvatarView(String path){
        // Decodes the whole file at full size, synchronously on the calling thread;
        // BitmapFactory.decodeFile returns null when the file is missing or cannot be decoded, and
        // that null is passed on as is.
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        avatarView.setImageBitmap(bitmap);
    }

    /**
     * Uses CloudImageView's own path loading instead of decoding here, unlike setAvatarView.
     */
    public void setAvatarViewUrl(String path){
        avatarView.setImagePath(path);
    }

    public void setTextAndValue(int res, String text, boolean divider) {
        avatarView.setImageResource(res);
        actionView.setText(text);
        needDivider = divider;
        // The divider is drawn only while willNotDraw is false, so the flag follows the divider
        // choice.
        setWillNotDraw(!needDivider);
    }

    public void setTextAndValue(String path, String text, boolean divider) {
        avatarView.setImagePath(path);
        actionView.setText(text);
        needDivider = divider;
        setWillNotDraw(!needDivider);
    }

    /**
     * Changes only the image; the label and the divider keep whatever the last setTextAndValue
     * call left.
     */
    public void setValue(int res) {
        avatarView.setImageResource(res);
    }
}
