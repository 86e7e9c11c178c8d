/*
 * Defines a TextView styled as a flat text button. initView, which all three constructors share,
 * sets padding, 16 dp centered single-line text, clickability and a selector background, and
 * onMeasure fixes the height.
 */
package com.welritor.rhealth.library.ui.cell;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.rhealth.library.AppResources;

public class ActionBtn extends TextView {
    public ActionBtn(Context context) {
        super(context);
        initView(context);
    }

    public ActionBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ActionBtn(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        setPadding(AndroidUtilities.dp(16), AndroidUtilities.dp(8), AndroidUtilities.dp(16), AndroidUtilities.dp(8));
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        setGravity(Gravity.CENTER);
        setSingleLine(true);
        // Clickable lets touches put the view into the pressed state that the list_selector
        // background reacts to, even when no click listener is attached.
        setClickable(true);
        setBackgroundResource(AppResources.Drawables.list_selector);
    }

    public void clearTextColor() {
        // half-transparent black (0x80000000)
        setTextColor(Integer.MIN_VALUE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width follows the parent's spec, but height is always exactly 40 dp, whatever the
        // parent, padding or text size would ask for.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(40), MeasureSpec.EXACTLY));
    }
}
