/*
 * A card with a header row holding a time label, a one-pixel divider, and a block of advice text
 * below. init fills both labels with sample text, which setTime and setAdvice replace.
 */
package com.welritor.rhealth.ui.cell;

import android.content.Context;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.rhealth.R;

public class HealthAdviceCell extends LinearLayout {

    private TextView timeView;
    private TextView adviceView;

    public HealthAdviceCell(Context context) {
        // The shorter constructors chain into the three-argument one, so init runs exactly once
        // per instance.
        this(context, null);
    }

    public HealthAdviceCell(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HealthAdviceCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        setBackgroundResource(R.drawable.corner_background);

        // The header is a separate horizontal layout that holds only the time label, with 16dp
        // side padding.
        LinearLayout headerLayout = new LinearLayout(context);
        headerLayout.setOrientation(HORIZONTAL);
        addView(headerLayout, LayoutHelper.createLinear(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        timeView = new TextView(context);
        timeView.setText("2016-11-20 09:36");
        timeView.setTextColor(getResources().getColor(R.color.body_text_2));
        timeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        timeView.setGravity(Gravity.CENTER_VERTICAL);
        headerLayout.addView(timeView, LayoutHelper.createLinear(LayoutParams.WRAP_CONTENT, LayoutParams
                .WRAP_CONTENT, Gravity.CENTER_VERTICAL, 16, 8, 16, 8));

        View v = new View(context);
        v.setBackgroundColor(0xffd9d9d9);
        // The divider is 1 raw pixel tall, not 1dp, and spans the full width.
        addView(v, LayoutParams.MATCH_PARENT, 1);

        adviceView = new TextView(context);
        // Sample advice shown until setAdvice is called: three titled sections separated by blank
        // lines.
        String advice = "健康建议：\n体重超标啦，需要减肥了。\n\n饮食建议：\n血压有点高，少盐多锻炼。\n\n营养建议：\n血糖时而飙，注意苏木杰。健康最重要，幸福乐哈哈。";
        // Wraps the text without adding any spans, so it displays the same as the plain string.
        SpannableString spannableStringBuilder = new SpannableString(advice);
        adviceView.setText(spannableStringBuilder);
        adviceView.setTextColor(0xff212121);
        adviceView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        addView(adviceView, LayoutHelper.createLinear(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                16, 8, 16, 8));
    }

    /**
     * Accepts any CharSequence, so text with spans keeps its styling.
     */
    public void setAdvice(CharSequence text) {
        adviceView.setText(text);
    }

    public void setTime(CharSequence text) {
        timeView.setText(text);
    }
}
