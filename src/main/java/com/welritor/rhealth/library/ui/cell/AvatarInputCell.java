/*
 * Shows a round avatar centered in a frame that is always 128 dp tall, with a single-line name
 * pinned to the bottom. The avatar image can come from a file path decoded here, from a URL handed
 * to CloudImageView, or from a drawable resource. A placeholder drawable stays visible until one
 * of these is set.
 */
package com.welritor.rhealth.library.ui.cell;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.images.ui.CloudImageView;
import com.welritor.rhealth.library.AppResources;

public class AvatarInputCell extends FrameLayout {

    private boolean showDivider = false;

    private TextView nameView;
    private CloudImageView avatarView;

    public AvatarInputCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public AvatarInputCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // This paint is an instance field with no initializer, unlike the static one in
        // AlertActionCell, so the check passes for every new cell and each cell builds its own
        // paint.
        if (dividerPaint == null) {
            dividerPaint = new Paint();
            dividerPaint.setColor(-2500135);
            dividerPaint.setStrokeWidth(1);
        }

        avatarView = CloudImageView.create(context);
        avatarView.setRound(AndroidUtilities.dp(56));
        Drawable avatarManDrawable = getResources().getDrawable(AppResources.Drawables.avatar_man1);
        avatarView.setPlaceholderImage(avatarManDrawable);
        addView(avatarView, LayoutHelper.createFrame(56, 56, Gravity.CENTER, 16, 0, 16, 0));

        nameView = new TextView(context);
        nameView.setTextColor(-570425344);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        nameView.setSingleLine(true);
        // Long names are cut to one line ending in an ellipsis instead of wrapping up into the
        // avatar area.
        nameView.setEllipsize(TextUtils.TruncateAt.END);
        nameView.setGravity(Gravity.CENTER);
        addView(nameView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 16, 0, 16, 8));
    }

    private Paint dividerPaint;

    @Override
    protected void onDraw(Canvas canvas) {
        if (showDivider) {
            // The divider is inset 16 dp from both edges and drawn on the bottom pixel row.
            canvas.drawLine(AndroidUtilities.dp(16), getHeight() - 1, getWidth() - AndroidUtilities.dp(16), getHeight() - 1, dividerPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is always exactly 128 dp; a different height given by the parent or a layout file
        // has no effect.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(128), MeasureSpec.EXACTLY));
    }

    public void setAvatarView(String path){
        // The file is decoded on the calling thread at full size. decodeFile returns null when the
        // path can't be read or decoded, and that null goes straight to the avatar view.
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        avatarView.setImageBitmap(bitmap);
    }

    public void setAvatarViewUrl(String url){
        avatarView.setImagePath(url);
    }

    public void setValue(int resId) {
        avatarView.setImageResource(resId);
    }
}
