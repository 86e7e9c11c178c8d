/*
 * One 64-high list row with a round image, a name on top, a grey subtitle at the bottom and an
 * optional bottom divider. The image comes either from a resource or from a path. All constructors
 * run initView. Each setValue overload refreshes the three views, stores the divider flag and
 * toggles whether onDraw runs.
 */
package com.welritor.rhealth.ui.cell;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.images.ui.CloudImageView;
import com.welritor.rhealth.R;

public class AvatarImageCell extends FrameLayout {

    private CloudImageView bIView;
    private ImageView chechoutImage;
    private TextView name;
    private TextView subName;

    private boolean needDivider;
    /**
     * Belongs to each instance rather than being shared; the null check in initView keeps a
     * repeated call from replacing it.
     */
    private Paint paint;

    public AvatarImageCell(Context context) {
        super(context);
        initView(context);
    }

    public AvatarImageCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public AvatarImageCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Each call adds a new set of children, so it is meant to run once, from a constructor.
     */
    public void initView(Context context) {
        if (paint == null) {
            paint = new Paint();
            paint.setColor(0xffd9d9d9);
            paint.setStrokeWidth(1);
        }
        bIView = new CloudImageView(context);
        bIView.setRound(AndroidUtilities.dp(56));
        addView(bIView, LayoutHelper.createFrame(48, 48, Gravity.CENTER_VERTICAL | Gravity.LEFT, 16, 0, 0, 0));

        name = new TextView(context);
        name.setTextColor(0xff000000);
        name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        name.setLines(1);
        name.setMaxLines(1);
        name.setSingleLine(true);
        name.setEllipsize(TextUtils.TruncateAt.END);
        name.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        // The name is pinned to the top at offset 12 and the subtitle to the bottom at offset 12,
        // so the two lines sit symmetrically in the 64-high row beside the 48 avatar.
        addView(name, LayoutHelper.createFrame(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT, 80, 12, 16, 0));

        subName = new TextView(context);
        subName.setTextColor(getResources().getColor(R.color.colorGrey));
        subName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        subName.setLines(1);
        subName.setMaxLines(1);
        subName.setSingleLine(true);
        subName.setEllipsize(TextUtils.TruncateAt.END);
        subName.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        addView(subName, LayoutHelper.createFrame(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.LEFT, 80, 0, 16, 12));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (needDivider) {
            // The divider runs from dp(16) to 16 short of the right edge, one pixel above the
            // bottom, so it also spans under the avatar.
            canvas.drawLine(AndroidUtilities.dp(16), getHeight() - 1, getWidth() - AndroidUtilities.dp(16), getHeight() - 1, paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is forced to dp(64) with EXACTLY, and the parent's height request is ignored.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(64), MeasureSpec.EXACTLY));
    }

    /**
     * The resource overload sets no placeholder; only the path overload installs avatar_man1
     * before handing over the path.
     */
    public void setValue(int res, CharSequence nameValue, CharSequence subNameValue, boolean needDivider) {
        bIView.setImageResource(res);
        name.setText(nameValue);
        subName.setText(subNameValue);
        this.needDivider = needDivider;
        // setWillNotDraw(true) when no divider is needed lets the framework skip onDraw; the flag
        // must be false for the line to appear.
        setWillNotDraw(!this.needDivider);
    }

    public void setValue(String path, CharSequence nameValue, CharSequence subNameValue, boolean needDivider) {
        bIView.setPlaceholderImage(getResources().getDrawable(R.drawable.avatar_man1));
        bIView.setImagePath(path);
        name.setText(nameValue);
        subName.setText(subNameValue);
        this.needDivider = needDivider;
        setWillNotDraw(!this.needDivider);
    }
}
