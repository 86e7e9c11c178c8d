/*
 * Builds a fixed-height card showing a 48dp image at the left, three stacked rows of small grey
 * text beside it, and a 48dp image at the right. Every constructor runs initView, which creates
 * and places all five children once. onMeasure then fixes the card's height at 80dp, whatever the
 * parent asks.
 */
package com.welritor.rhealth.ui.cell;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.rhealth.R;

public class mainWeightBmiCell extends CardView {
    private ImageView bodyImageView;
    private TextView weightText;
    private TextView bmiText;
    private TextView tipsText;
    private ImageView warningImageView;

    public mainWeightBmiCell(Context context) {
        super(context);
        initView(context);
    }

    public mainWeightBmiCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public mainWeightBmiCell(Context context, AttributeSet attrs,int defStyleAttr){
        super(context,attrs,defStyleAttr);
        initView(context);
    }
    /**
     * Each call creates and adds a fresh set of five children, so it relies on running once, from
     * the constructor. The margin arguments use the same units throughout, so the layout lines up
     * as the following comments trace.
     */
    public void initView(Context context){
        setRadius(AndroidUtilities.dp(2));
        setCardElevation(0);
        bodyImageView = new ImageView(context);
        // The icon takes 8 + 48 = 56 from the left edge, so the text rows' left offset of 64
        // leaves a gap of 8 between the icon and the text.
        addView(bodyImageView, LayoutHelper.createFrame(48,48,Gravity.LEFT|Gravity.CENTER_VERTICAL,8,0,0,0));
        weightText = new TextView(context);
        weightText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,12);
        weightText.setTextColor(getResources().getColor(R.color.md_grey_700));
        bmiText = new TextView(context);
        bmiText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,12);
        bmiText.setTextColor(getResources().getColor(R.color.md_grey_700));
        // The three rows share the 80dp height: weight sits 12 below the top, BMI is centred, and
        // tips sit 12 above the bottom, so they stack without overlap.
        addView(weightText,LayoutHelper.createFrame(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT,Gravity.TOP|Gravity.LEFT,64,12,0,0));
        addView(bmiText,LayoutHelper.createFrame(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT,Gravity.CENTER_VERTICAL|Gravity.LEFT,64,0,0,0));
        tipsText = new TextView(context);
        tipsText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,12);
        tipsText.setTextColor(getResources().getColor(R.color.md_grey_700));
        addView(tipsText,LayoutHelper.createFrame(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT,Gravity.BOTTOM|Gravity.LEFT,64,0,0,12));
        warningImageView = new ImageView(context);
        // Mirrors the left icon, with an 8 margin from the right edge instead of the left.
        addView(warningImageView,LayoutHelper.createFrame(48,48,Gravity.RIGHT|Gravity.CENTER_VERTICAL,0,0,8,0));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width spec passes through unchanged, while the height is forced to exactly 80dp.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(80), MeasureSpec.EXACTLY));
    }
}
