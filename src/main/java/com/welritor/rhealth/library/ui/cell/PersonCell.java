/*
 * Displays one person as a fixed-height list row: a round avatar on the left, a one-line name over
 * a one-line grey description, an optional hairline divider along the bottom, and a check box that
 * starts hidden. The constructor builds the child views once, and bind() refills them each time
 * the row shows new data. bind() also decides whether onDraw runs, because the divider is the only
 * thing this view draws itself. onMeasure pins the height, so every row is the same size whatever
 * its text.
 */
package com.welritor.rhealth.library.ui.cell;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.CheckBox;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.ui.Image.AvatarDrawable;
import com.welritor.images.ui.CloudImageView;
import com.welritor.rhealth.library.AppResources;

public class PersonCell extends FrameLayout {

    private TextView titleView;
    private TextView subtitleView;
    private CloudImageView avatarView;
    private CheckBox checkBox;

    private AvatarDrawable placeholderDrawable;
    private int subtitleColor = 0xffa8a8a8;
    private int accentColor = 0xff3b84c0;

    /**
     * One Paint is shared by every instance; the first constructor creates it and later rows reuse
     * it.
     */
    private static Paint dividerPaint;
    private boolean needDivider;

    public PersonCell(Context context) {
        super(context);
        if (dividerPaint == null) {
            dividerPaint = new Paint();
            dividerPaint.setColor(0xffd9d9d9);
            dividerPaint.setStrokeWidth(1);
        }

        avatarView = CloudImageView.create(context);
        // The avatar occupies 40 dp at a left inset of 8 dp, which is why both text views below
        // start at 68 dp.
        avatarView.setRound(AndroidUtilities.dp(24));
        addView(avatarView, LayoutHelper.createFrame(40, 40, Gravity.LEFT, 8, 12, 0, 0));
        placeholderDrawable = new AvatarDrawable();

        titleView = new TextView(context);
        titleView.setTextColor(0xff212121);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        titleView.setLines(1);
        titleView.setMaxLines(1);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        // The title sits at a top offset of 10 dp and the subtitle at 33 dp, so both lines fit
        // inside the 64 dp height set in onMeasure.
        addView(titleView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT, 68, 10, 16, 0));

        subtitleView = new TextView(context);
        subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        subtitleView.setLines(1);
        subtitleView.setMaxLines(1);
        subtitleView.setTextColor(subtitleColor);
        subtitleView.setSingleLine(true);
        subtitleView.setEllipsize(TextUtils.TruncateAt.END);
        subtitleView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        addView(subtitleView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT, 68, 33, 16, 0));

        checkBox = new CheckBox(context, AppResources.Drawables.round_check2);
        // The check box starts hidden, and nothing in this class makes it visible.
        checkBox.setVisibility(INVISIBLE);
        addView(checkBox, LayoutHelper.createFrame(22, 22, Gravity.LEFT, 37, 0, 38, 0));
    }

    /**
     * @param imageId       avatar image id, -1 for none
     * @param name          name
     * @param description   description
     * @param needDivider   need draw bottom divider
     */
    public void bind(int imageId, String name, CharSequence description, boolean needDivider) {
        // Kept in a field because onDraw reads it on later frames, not only during this call.
        this.needDivider = needDivider;
        // The placeholder is filled from the name and attached before the image path is set, so
        // the row shows it when imageId is -1.
        placeholderDrawable.setInfo(name);
        avatarView.setPlaceholderImage(placeholderDrawable);
        // The value -1 means no image and is turned into an empty path instead of being passed on
        // as an id.
        if (imageId == -1) {
            avatarView.setImagePath("");
        } else {
            avatarView.setImagePath(imageId);
        }

        titleView.setText(name);
        subtitleView.setText(description);
        // A FrameLayout skips onDraw while "will not draw" is set, so this line makes onDraw run
        // only for rows that need a divider. Rebinding with false switches it back off.
        setWillNotDraw(!needDivider);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (needDivider) {
            // divider
            canvas.drawLine(getPaddingLeft(), getHeight() - 1, getWidth() - getPaddingRight(), getHeight() - 1, dividerPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Whatever height the parent offers, the row is measured at exactly 64 dp; the width spec
        // passes through unchanged.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(64), MeasureSpec.EXACTLY));
    }
}
