/*
 * A tab cell that stacks an icon and a label. When onSelectChanged reports a selection state, it
 * swaps the label colour, the icon and the background colour. The setters return the cell so they
 * can be chained. setIcon, setTextColor and setBackgroundColor only store values, which show up at
 * the next onSelectChanged call, so configure the cell before the first change. Height is forced
 * to 48dp.
 */
package com.welritor.rhealth.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.rhealth.R;

public class TabIconCell extends LinearLayout implements ITabCell {

    private TextView view;
    /**
     * These initialisers run after the LinearLayout super constructor returns and before init.
     * That is why getResources already works here, and why normalColor is set by the time init
     * reads it.
     */
    int normalColor = getResources().getColor(R.color.md_grey_100);
    int selectedColor = getResources().getColor(R.color.md_black_1000);
    int selectedBackColor = getResources().getColor(R.color.md_blue_200);
    int normalBackColor = getResources().getColor(R.color.md_blue_400);
    private ImageView imageView;
    int selectedImageId;
    int NormalImageId;

    public TabIconCell(Context context) {
        super(context);
        init(context);
    }

    public TabIconCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TabIconCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setPadding(20, 30, 20, 30);
        view = new TextView(context);
        view.setTextColor(normalColor);
        view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        view.setGravity(Gravity.CENTER);
        setGravity(Gravity.CENTER);
        imageView = new ImageView(context);
        // The image is added before the text, so it sits left of the label in a horizontal layout
        // and above it in a vertical one (see setDirect).
        addView(imageView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER));
        addView(view, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(48), View.MeasureSpec.EXACTLY));
    }

    @Override
    public void onSelectChanged(boolean selected) {
        view.setTextColor(selected ? selectedColor : normalColor);
        // Uses whichever resource id setIcon stored for this state. Until setIcon is called, both
        // ids are 0.
        imageView.setImageResource(selected ? selectedImageId :NormalImageId);
        setBackgroundColor(selected ? selectedBackColor : normalBackColor);
    }

    public TabIconCell setBackgroundColor(int normalBackColor, int selectedBackColor) {
        this.normalBackColor = normalBackColor;
        this.selectedBackColor = selectedBackColor;
        return this;
    }

    /**
     * Takes a LinearLayout orientation constant, HORIZONTAL or VERTICAL.
     */
    public TabIconCell setDirect(int orientation) {
        setOrientation(orientation);
        return this;
    }

    public TabIconCell setIcon(int selected, int normal) {
        this.selectedImageId = selected;
        this.NormalImageId = normal;
        return this;
    }

    public TabIconCell setText(String text) {
        view.setText(text);
        // Forces black text, which stays until the next onSelectChanged replaces it with
        // normalColor or selectedColor.
        view.setTextColor(0xff000000);
        return this;
    }

    public TabIconCell setTextColor(int normal, int selected) {
        this.normalColor = normal;
        this.selectedColor = selected;
        return this;
    }
}
