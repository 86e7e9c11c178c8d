/*
 * A blank spacer view whose height is always 16 dp, while its width follows the parent's measure
 * spec.
 */
package com.welritor.rhealth.library.ui.cell;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.welritor.android.AndroidUtilities;

public class SectionDividerCell extends View {
  public SectionDividerCell(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public SectionDividerCell(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // Replaces whatever height the parent offered with an EXACTLY spec, so any height in the
    // layout params has no effect.
    heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(16), View.MeasureSpec.EXACTLY);
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }
}
