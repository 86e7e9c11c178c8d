/*
 * Shows a one-line value with a drop-down arrow at the right, in a row that is always 48 dp tall;
 * setValue only replaces the text. The label and the arrow share one FrameLayout, and the label's
 * wider end inset keeps its text from running under the arrow.
 */
package com.welritor.rhealth.library.ui.cell;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.rhealth.library.AppResources;

public class SpinnerCell extends FrameLayout {

  /**
   * The only child changed after init, and setValue writes through it.
   */
  private TextView label;

  public SpinnerCell(Context context) {
    super(context);
    init(context);
  }

  public SpinnerCell(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  public SpinnerCell(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context);
  }

  private void init(Context context) {
    label = new TextView(context);
    label.setTextColor(0xFF212121);
    label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
    label.setLines(1);
    label.setMaxLines(1);
    label.setSingleLine(true);
    // Long values are cut with an ellipsis at the end, on a single line.
    label.setEllipsize(TextUtils.TruncateAt.END);
    label.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

    // The label fills the cell. Its insets of 16 at the start and 32 at the end leave room on the
    // right for the 24-wide arrow and its inset of 4.
    addView(label, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.LEFT | Gravity.CENTER_VERTICAL, 16, 0, 32, 0));

    ImageView arrowImageView = new ImageView(context);
    arrowImageView.setScaleType(ImageView.ScaleType.CENTER);
    arrowImageView.setImageResource(AppResources.Drawables.ic_arrow_drop_down_grey600_24dp);

    // The arrow has a fixed 24 by 24 size and is centred vertically at the right edge; the CENTER
    // scale type draws the image unscaled in the middle of that box.
    addView(arrowImageView, LayoutHelper.createFrame(24, 24, Gravity.RIGHT | Gravity.CENTER_VERTICAL, 0, 0, 4, 0));
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // Height is fixed at 48 dp whatever the parent offers; width follows the parent's spec.
    super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(48), MeasureSpec.EXACTLY));
  }

  public void setValue(CharSequence value) {
    label.setText(value);
  }
}
