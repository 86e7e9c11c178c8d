/*
 * Rounded card with a fixed history icon, a title near the top and an intro text near the bottom,
 * both filled by setData. The list_selector layer is added last and fills the card, so it draws
 * over all of the content.
 */
package com.welritor.rhealth.ui.cell;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.rhealth.R;

public class PhysicalBillCell extends FrameLayout {
    // view
    private ImageView iconView;
    private TextView titleView;
    private TextView introView;

    /**
     * Both shorter constructors chain to the three-argument one, so init runs exactly once per
     * instance.
     */
    public PhysicalBillCell(Context context) {
        this(context, null);
    }

    public PhysicalBillCell(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhysicalBillCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setBackgroundResource(R.drawable.corner_background);

        FrameLayout contentView = new FrameLayout(context);
        addView(contentView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

        iconView = new ImageView(context);
        iconView.setImageResource(R.drawable.icon_history_48);
        contentView.addView(iconView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_VERTICAL, 8, 16, 8, 16));

        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        titleView.setTextColor(getResources().getColor(R.color.md_grey_900));
        // Title and intro share the 64 in their parameters, which sets both texts in one column
        // beside the icon.
        contentView.addView(titleView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.TOP, 64, 16, 8, 0));

        introView = new TextView(context);
        introView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        introView.setTextColor(getResources().getColor(R.color.body_text_3));
        contentView.addView(introView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.BOTTOM, 64, 0, 8, 16));

        FrameLayout selectorView = new FrameLayout(context);
        selectorView.setBackgroundResource(R.drawable.list_selector);
        addView(selectorView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

    }

    /**
     * Replaces both texts on every call.
     */
    public void setData(String title, String intro) {
        titleView.setText(title);
        introView.setText(intro);
    }

}
