/*
 * Lays out a fixed-height card with an icon at the left and a text row at the top. The row reads:
 * an orange text, a slash, a second text, then a label. A bottom-right text comes from the
 * measure_now string. Callers change the row through setCurrentText, setOrigText and setUnitText,
 * or reach any of the views through the public fields. Every constructor runs initView once, which
 * creates the children and assigns those fields.
 */
package com.welritor.rhealth.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.rhealth.R;

public class WeightMeasureCell extends FrameLayout {

    /**
     * Public so callers can restyle the views or attach listeners directly; the setters below only
     * change text.
     */
    public ImageView bodyImage;
    public TextView measureNowText;
    public TextView currentText;
    public TextView unitText;
    public TextView divideText;
    public TextView origText;


    public WeightMeasureCell(Context context) {
        super(context);
        initView(context);
    }

    public WeightMeasureCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public WeightMeasureCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public void initView(Context context) {
        // Children are layered in a FrameLayout, so each one's position comes only from its
        // gravity and margins.
        setBackground(getResources().getDrawable(R.drawable.corner_background));

        bodyImage = new ImageView(context);
        bodyImage.setImageResource(R.drawable.ic_accessibility_black_24dp);
        // The icon is 24 wide with a left margin of 16, so it ends at 40. The text row starts at a
        // left margin of 56, which leaves a gap between them.
        addView(bodyImage, LayoutHelper.createFrame(24, 24, Gravity.CENTER_VERTICAL, 16, 0, 0, 0));

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        currentText = new TextView(context);
        // This initial text shows until setCurrentText replaces it; the orange colour sets this
        // first text apart from the grey ones after it.
        currentText.setText("aAAAA");
        currentText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        currentText.setTextColor(getResources().getColor(R.color.colorOrange));
        layout.addView(currentText, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_VERTICAL));
        divideText = new TextView(context);
        divideText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        divideText.setTextColor(getResources().getColor(R.color.md_grey_700));
        divideText.setText("/");
        layout.addView(divideText, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_VERTICAL));

        origText = new TextView(context);
        origText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        origText.setTextColor(getResources().getColor(R.color.md_grey_700));
        origText.setText("AAAAAA");
        layout.addView(origText, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_VERTICAL));

        unitText = new TextView(context);
        // Starts with the original_weight string resource; setUnitText replaces it.
        unitText.setText(getResources().getString(R.string.original_weight));
        unitText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        unitText.setTextColor(getResources().getColor(R.color.md_grey_700));
        layout.addView(unitText, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_VERTICAL));
        // The row is 48dp tall at the top, and with the 32dp label at the bottom it fills the
        // 80dp height exactly, without overlap.
        addView(layout, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 48, Gravity.TOP | Gravity.LEFT, 56, 0, 0, 0));

        measureNowText = new TextView(context);
        measureNowText.setText(getResources().getString(R.string.measure_now));
        measureNowText.setGravity(Gravity.CENTER);
        measureNowText.setTextColor(getResources().getColor(R.color.text_primary));
        // Anchored at the bottom-right corner, 80 wide and 32 tall, with its text centred in that
        // box.
        addView(measureNowText, LayoutHelper.createFrame(80, 32, Gravity.BOTTOM | Gravity.RIGHT, 0, 0, 0, 0));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is always exactly 80dp whatever the parent asks, and width follows the parent's
        // spec.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(80), MeasureSpec.EXACTLY));
    }

    public void setCurrentText(CharSequence text) {
        currentText.setText(text);
    }

    public void setOrigText(CharSequence text) {
        origText.setText(text);
    }

    public void setUnitText(CharSequence unitText) {
        // The parameter has the same name as the field, so this is needed to reach the TextView.
        this.unitText.setText(unitText);
    }
}
