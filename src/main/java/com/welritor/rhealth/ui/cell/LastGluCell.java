/*
 * Builds a rounded card with a 32dp header row and an 80dp row below it. The header holds a fixed
 * title on the left and a time text on the right; the lower row holds one centred value text.
 * setGluValue fills that text with a fixed label followed by the value, which gets its own colour.
 */
package com.welritor.rhealth.ui.cell;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.rhealth.R;

public class LastGluCell extends FrameLayout {

    private TextView gluText;
    private TextView titleText;
    private TextView timeTitle;
    /**
     * Rebuilt on each setGluValue call and held only as the last text given to gluText.
     */
    private SpannableString gluValue;

    public LastGluCell(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        setBackgroundResource(R.drawable.corner_background);

        LinearLayout linearLayout = new LinearLayout(context);

        FrameLayout frameLayout = new FrameLayout(context);
        linearLayout.addView(frameLayout, LayoutHelper.createLinear(LayoutParams.MATCH_PARENT, 32));

        titleText = new TextView(context);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        titleText.setTextColor(getResources().getColor(R.color.md_grey_700));
        titleText.setText("上一次测量记录");
        frameLayout.addView(titleText, LayoutHelper.createFrame(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL | Gravity.LEFT, 16, 0, 0, 0));

        timeTitle = new TextView(context);
        timeTitle.setTextColor(getResources().getColor(R.color.md_grey_700));
        frameLayout.addView(timeTitle, LayoutHelper.createFrame(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL | Gravity.RIGHT, 0, 0, 16, 0));

        // The header is pinned to the top at 32dp, matching the 32dp top margin of the row added
        // next, so the two do not overlap.
        addView(linearLayout, LayoutHelper.createFrame(LayoutParams.MATCH_PARENT, 32, Gravity.TOP));

        LinearLayout linearLayout1 = new LinearLayout(context);
        linearLayout1.setOrientation(LinearLayout.HORIZONTAL);
        addView(linearLayout1, LayoutHelper.createFrame(LayoutParams.MATCH_PARENT, 80, Gravity.TOP, 0, 32, 0, 0));

        FrameLayout frameLayout1 = new FrameLayout(context);
        // Zero width with weight 1 lets this frame take all of the row's width.
        linearLayout1.addView(frameLayout1, LayoutHelper.createLinear(0, LayoutParams.MATCH_PARENT, 1.0f, Gravity.CENTER));

        gluText = new TextView(context);
        gluText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        gluText.setTextColor(getResources().getColor(R.color.md_grey_700));
        frameLayout1.addView(gluText, LayoutHelper.createFrame(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, 16, 0, 0));

    }

    public void setGluValue(String value) {
        gluValue = new SpannableString("血糖值 " + value);
        // The span starts value.length() characters before the end, so only the appended value is
        // coloured. For example, value "6.1" gives a 7-character string and the span covers
        // indices 4 to 7. A null value makes value.length() throw.
        gluValue.setSpan(new ForegroundColorSpan(Color.parseColor("#0288d1")), gluValue.length() - value.length(), gluValue.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        gluText.setText(gluValue);
    }
}
