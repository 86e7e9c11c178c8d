/*
 * Stacks two single-line white labels vertically, a name above a relation. Every constructor
 * builds them through initView, and setValue replaces both texts.
 */
package com.welritor.rhealth.ui.cell;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritor.android.ui.Components.LayoutHelper;

public class UserSwitchCell extends LinearLayout {
    private TextView nameView;
    private TextView relationView;

    public UserSwitchCell(Context context) {
        super(context);
        initView(context);
    }

    public UserSwitchCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public UserSwitchCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public void initView(Context context) {
        setOrientation(VERTICAL);

        nameView = new TextView(context);
        // The size uses COMPLEX_UNIT_DIP explicitly, so 18 is density-independent rather than in
        // the sp units a bare setTextSize uses.
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        nameView.setMaxLines(1);
        // Long names are cut with an ellipsis at the end so the label keeps to one line.
        nameView.setEllipsize(TextUtils.TruncateAt.END);
        nameView.setSingleLine(true);
        nameView.setTextColor(0xffffffff);
        nameView.setGravity(Gravity.CENTER_VERTICAL);
        addView(nameView, LayoutHelper.createLinear(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL));

        relationView = new TextView(context);
        relationView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        relationView.setTextColor(0xffffffff);
        // Unlike the name, this label sets no ellipsize mode, so overflow is not marked with an
        // ellipsis.
        relationView.setMaxLines(1);
        relationView.setSingleLine(true);
        addView(relationView, LayoutHelper.createLinear(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL));
    }

    /**
     * Both texts are set exactly as given, with no formatting.
     */
    public void setValue(String name, String relation) {
        nameView.setText(name);
        relationView.setText(relation);
    }
}
