/*
 * Builds a tappable list row with a check icon, a one-line label that takes the remaining width,
 * and an optional trailing action icon. The row keeps its own checked flag: tapping the row flips
 * it and recolours the check icon green or grey, while setChecked sets both the flag and the
 * colour directly. The trailing icon stays GONE until setActionImage or
 * setOnActionViewClickListener makes it visible. A bottom divider is drawn after setDivider(true).
 */
package com.welritor.rhealth.library.ui.cell;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.rhealth.library.AppResources;

public class SelectTagCell extends LinearLayout {
    private ImageView actionIcon;
    private ImageView icon;
    private TextView label;

    /**
     * Read only in onDraw, so a change shows at the next redraw.
     */
    private boolean showDivider;

    /**
     * Matches the check icon's tint; the click listener and setChecked each update the flag and
     * the tint together.
     */
    private boolean checked;


    public SelectTagCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SelectTagCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);

        // Setting a background also makes this LinearLayout receive onDraw calls, which the
        // divider drawing needs.
        setBackgroundResource(AppResources.Drawables.list_selector);

        checked = false;
        icon = new ImageView(context);
        icon.setImageResource(AppResources.Drawables.ic_check_circle_white_24dp);
        icon.setColorFilter(getResources().getColor(AppResources.ColorResources.md_grey_300));
        icon.setPadding(AndroidUtilities.dp(16), AndroidUtilities.dp(16), AndroidUtilities.dp(16), AndroidUtilities.dp(16));
        label = new TextView(context);
        // Placeholder text until setTagText replaces it.
        label.setText("TagText");
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        label.setTextColor(getResources().getColor(AppResources.ColorResources.md_grey_900));
        label.setGravity(Gravity.CENTER_VERTICAL);
        label.setMaxLines(1);
        label.setEllipsize(TextUtils.TruncateAt.END);
        label.setSingleLine(true);
        actionIcon = new ImageView(context);
        actionIcon.setImageResource(AppResources.Drawables.ic_help_white_24dp);
        actionIcon.setColorFilter(getResources().getColor(AppResources.ColorResources.md_grey_300));
        actionIcon.setPadding(AndroidUtilities.dp(16), AndroidUtilities.dp(16), AndroidUtilities.dp(16), AndroidUtilities.dp(16));
        // Hidden and takes no space until one of the action setters shows it.
        actionIcon.setVisibility(GONE);

        addView(icon, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT));
        // Weight 1 gives the label the space left over by the two icons; long text is cut with an
        // ellipsis on one line.
        addView(label, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 1.0f, Gravity.CENTER_VERTICAL));
        addView(actionIcon, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT));
        // The whole row is the click target. A view holds only one click listener, so calling
        // setOnClickListener on this cell from outside replaces this toggle.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tint is chosen from the old value before the flip: an unchecked row turns
                // green, then checked becomes true.
                if (checked) {
                    icon.setColorFilter(getResources().getColor(AppResources.ColorResources.md_grey_300));
                } else {
                    icon.setColorFilter(getResources().getColor(AppResources.ColorResources.md_green_300));
                }
                checked = !checked;
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (!showDivider) {
            return;
        }
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(getResources().getColor(AppResources.ColorResources.divider_1));
        paint.setStrokeWidth(AndroidUtilities.dp(1));

        int w = canvas.getWidth();
        int h = canvas.getHeight();

        // A 1 dp line along the bottom edge (y equals the canvas height) across the full width.
        canvas.drawLine(0, h, w, h, paint);

    }

    /**
     * Changes only the icon image; click handling comes from setOnActionViewClickListener.
     */
    public void setActionImage(int resId) {
        actionIcon.setVisibility(VISIBLE);
        actionIcon.setImageResource(resId);
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        if (this.checked) {
            icon.setColorFilter(getResources().getColor(AppResources.ColorResources.md_green_300));
        } else {
            icon.setColorFilter(getResources().getColor(AppResources.ColorResources.md_grey_300));
        }
    }

    public void setDivider(boolean showDivider) {
        this.showDivider = showDivider;
    }

    /**
     * Once the icon has its own listener it handles its own taps, so tapping it does not toggle
     * the row.
     */
    public void setOnActionViewClickListener(OnClickListener listener) {
        actionIcon.setVisibility(VISIBLE);
        actionIcon.setOnClickListener(listener);
    }

    public void setTagText(String text) {
        label.setText(text);
    }
}
