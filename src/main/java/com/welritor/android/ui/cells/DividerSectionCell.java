/*
 * Paints a fixed opaque background and forces its height to exactly 12 dp, converted to pixels by
 * AndroidUtilities.dp, whatever height the parent offers; the width still follows the parent's
 * measure spec.
 */
package com.welritor.android.ui.cells;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.welritor.android.AndroidUtilities;

public class DividerSectionCell extends View {

    public DividerSectionCell(Context context) {
        super(context);
        setupBackground(context);
    }

    public DividerSectionCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupBackground(context);
    }

    public DividerSectionCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupBackground(context);
    }

    private void setupBackground(Context context) {
        setBackgroundColor(0xfff0f0f0);
    }

    /**
     * The parent's height spec is swapped for an EXACTLY spec, so wrap_content or match_parent
     * heights have no effect on this view.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //Only fixed height compat now
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(12), MeasureSpec.EXACTLY));
    }
}
