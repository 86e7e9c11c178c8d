/*
 * Stacks a 16sp dark grey title above a 12sp grey subtitle, both indented 8dp, in a vertical
 * layout whose height comes from its contents; setTextAndValue fills the two lines.
 */
package com.welritor.rhealth.ui.cell;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.rhealth.R;

public class TextTipCell extends LinearLayout {
    private TextView subText;
    private TextView view;

    public TextTipCell(Context context) {
        super(context);
        init(context);
    }

    public TextTipCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TextTipCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        view = new TextView(context);
        view.setTextColor(getResources().getColor(R.color.colorDeepGrey));
        // setTextSize without a unit takes scaled pixels, unlike the dip sizes used in the other
        // cells.
        view.setTextSize(16);
        addView(view, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, 8, 4, 0, 0));

        subText = new TextView(context);
        subText.setTextColor(getResources().getColor(R.color.colorGrey));
        subText.setTextSize(12);
        addView(subText, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, 8, 0, 0, 0));

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Delegates unchanged, so unlike the fixed-height cells the height follows the two text
        // lines and their margins.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setTextAndValue(CharSequence text, CharSequence value) {
        view.setText(text);
        subText.setText(value);
    }
}
