/*
 * Builds a horizontal list row with an icon, a column holding a title above a smaller, translucent
 * info line, and a chevron that starts hidden. Title and info are set through separate setters,
 * and each is kept to one line ending in an ellipsis. onDraw paints a hairline divider along the
 * bottom once setNeedDivider(true) has been set. Only attribute-taking constructors exist, so the
 * shorter one delegates with a default style of 0.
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

import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.rhealth.library.AppResources;

public class IconTextInfoCell extends LinearLayout {
    private final Paint dividerPaint = new Paint();
    private ImageView iconView;
    private TextView titleView;
    private TextView infoView;
    private ImageView actionView;
    private boolean needDivider = false;

    public IconTextInfoCell(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IconTextInfoCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);

        iconView = new ImageView(context);
        // CENTER scaling shows the drawable at its own size, which matches the wrap-content layout
        // size below.
        iconView.setScaleType(ImageView.ScaleType.CENTER);

        addView(iconView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, 16, 8, 16, 8));

        LinearLayout textLayout = new LinearLayout(context);
        textLayout.setOrientation(VERTICAL);
        addView(textLayout, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, 1.0f));

        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        titleView.setTextColor(0xff212121);
        titleView.setMaxLines(1);
        titleView.setSingleLine();
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setGravity(Gravity.BOTTOM);
        // Title and info both have weight 1 in the vertical column, so each gets half its height;
        // BOTTOM gravity on the title and TOP on the info push the two lines toward the middle,
        // where they meet.
        textLayout.addView(titleView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 1f, Gravity.BOTTOM, 0, 4, 16, 0));

        infoView = new TextView(context);
        infoView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        // An alpha of 0x60 over black makes the secondary text a translucent grey.
        infoView.setTextColor(0x60000000);
        infoView.setMaxLines(1);
        infoView.setSingleLine();
        infoView.setEllipsize(TextUtils.TruncateAt.END);
        infoView.setGravity(Gravity.TOP);
        textLayout.addView(infoView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 1f, Gravity.TOP, 0, 8, 16, 8));

        actionView = new ImageView(context);
        actionView.setScaleType(ImageView.ScaleType.CENTER);
        actionView.setImageResource(AppResources.Drawables.ic_chevron_right_black_24dp);
        // Starting as GONE means the chevron takes no width in the row.
        actionView.setVisibility(View.GONE);
        addView(actionView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_VERTICAL, 16, 8, 16, 8));

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        dividerPaint.setColor(0xffd9d9d9);
        // The stroke is 1 pixel here, not 1dp, and drawing at height - 1 keeps the whole line
        // inside the view's last pixel row.
        dividerPaint.setStrokeWidth(1f);
        if (needDivider) {
            canvas.drawLine(0, canvas.getHeight() - 1, canvas.getWidth(), canvas.getHeight() - 1, dividerPaint);
        }
    }

    public void setIcon(int res) {
        iconView.setImageResource(res);
    }

    public void setInfo(CharSequence info) {
        infoView.setText(info);
    }

    public void setNeedDivider(boolean needDivider) {
        this.needDivider = needDivider;
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }
}
