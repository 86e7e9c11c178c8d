/*
 * Shows a single-line white label followed by a 24dp drop-down arrow in a horizontal row. setValue
 * replaces the label text, and textView is public so callers can restyle it directly.
 */
package com.welritor.rhealth.ui.components;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.rhealth.R;

public class DropDownView extends LinearLayout {
    public TextView textView;
    private ImageView searchBtn;

    public DropDownView(Context context) {
        super(context);
        initView(context);
    }

    public DropDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public DropDownView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Every constructor calls this. In a horizontal LinearLayout, children appear in the order
     * they are added, so the arrow follows the label.
     */
    public void initView(Context context) {
        setOrientation(HORIZONTAL);
        textView = new TextView(context);
        // Keeps long values to one line, so the arrow's position depends only on the label's
        // width.
        textView.setMaxLines(1);
        textView.setSingleLine(true);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        textView.setTextColor(Color.WHITE);
        textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        addView(textView, LayoutHelper.createLinear(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL, 8, 0, 8, 0));
        searchBtn = new ImageView(context);
        searchBtn.setImageResource(R.drawable.ic_arrow_drop_down);
        // The arrow is 24 by 24 with 8 on each side, like the label's margins.
        addView(searchBtn, LayoutHelper.createLinear(24, 24, Gravity.LEFT | Gravity.CENTER_VERTICAL, 8, 0, 8, 0));
    }

    public void setValue(CharSequence value) {
        textView.setText(value);
    }
}
