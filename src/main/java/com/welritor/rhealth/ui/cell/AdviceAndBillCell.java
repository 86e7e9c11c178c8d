/*
 * Shows two tappable tiles side by side, one for advice and one for bills, each built from the
 * inner AdviceItemView with an icon, a title and a one-line subtitle. Every constructor leads to
 * init, which builds both tiles and gives them fixed titles. It also binds clicks that start
 * HealthAdviceActivity and PhysicalBillsActivity through the constructing Context. After
 * construction the owner only changes subtitle text, through setAdviceInfo and setBillInfo.
 */
package com.welritor.rhealth.ui.cell;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.rhealth.R;
import com.welritor.rhealth.ui.activity.HealthAdviceActivity;
import com.welritor.rhealth.ui.activity.PhysicalBillsActivity;

public class AdviceAndBillCell extends LinearLayout {

    /**
     * Both tile fields are set in init during construction, so the setters below can rely on them
     * being non-null.
     */
    private AdviceItemView adviceView;
    private AdviceItemView billView;

    /**
     * Replaces the default subtitle that init gives the advice tile.
     */
    public void setAdviceInfo(CharSequence info) {
        adviceView.setSubtitle(info);
    }

    /**
     * init gives the bill tile no subtitle, so it shows none until this is called.
     */
    public void setBillInfo(CharSequence info) {
        billView.setSubtitle(info);
    }

    /**
     * Inner tile with the icon on the left, a title pinned to the top beside it and a subtitle
     * pinned to the bottom; it is not static, so each instance belongs to one AdviceAndBillCell.
     */
    private class AdviceItemView extends FrameLayout {
        private ImageView iconView;
        private TextView titleView;
        private TextView subtitleView;

        public AdviceItemView(Context context) {
            super(context);

            initView(context);
        }

        private void initView(Context context) {
            iconView = new ImageView(context);
            // The icon's left offset of 8 plus its width of 40 ends at 48, so the text views' left
            // offset of 56 leaves a gap of 8 between icon and text.
            addView(iconView, LayoutHelper.createFrame(40, 40.0f, Gravity.CENTER_VERTICAL, 8.0f, 10.0f, 8.0f, 10.0f));
            titleView = new TextView(context);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            titleView.setTextColor(getResources().getColor(R.color.md_grey_900));
            addView(titleView, LayoutHelper.createFrame(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP, 56.0f, 10.0f, 0.0f, 0.0f));

            subtitleView = new TextView(context);
            subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            // Single line with an end ellipsis, so a long info string is cut off instead of
            // wrapping and growing the tile.
            subtitleView.setSingleLine();
            subtitleView.setEllipsize(TextUtils.TruncateAt.END);
            subtitleView.setTextColor(getResources().getColor(R.color.md_grey_700));
            addView(subtitleView, LayoutHelper.createFrame(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM, 56.0f, 0, 0.0f, 10.0f));
        }

        public void setIcon(int res) {
            iconView.setImageResource(res);
        }

        public void setTitle(CharSequence title) {
            titleView.setText(title);
        }

        public void setSubtitle(CharSequence subtitle) {
            subtitleView.setText(subtitle);
        }
    }

    public AdviceAndBillCell(Context context) {
        this(context, null);
    }

    public AdviceAndBillCell(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdviceAndBillCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(final Context context) {
        adviceView = new AdviceItemView(context);
        adviceView.setBackgroundResource(R.drawable.corner_background);
        adviceView.setIcon(R.drawable.icon_bill_48);
        adviceView.setTitle("健康建议");
        adviceView.setSubtitle("您的健康管家");
        // Both tiles use weight 1.0 in the LinearLayout's default horizontal orientation, so they
        // split the width evenly; only the advice tile carries the extra offset of 8, which
        // separates the two.
        addView(adviceView, LayoutHelper.createLinear(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0f, 0, 0, 8, 0));

        billView = new AdviceItemView(context);
        billView.setBackgroundResource(R.drawable.corner_background);
        billView.setIcon(R.drawable.icon_history_48);
        billView.setTitle("体检报告");
        addView(billView, LayoutHelper.createLinear(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1.0f));

        // The listeners start activities with the Context captured at construction, so it must be
        // able to start activities; outside an Activity, Android requires FLAG_ACTIVITY_NEW_TASK,
        // which these intents do not set.
        billView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, PhysicalBillsActivity.class);
                context.startActivity(intent);
            }
        });
        adviceView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, HealthAdviceActivity.class);
                context.startActivity(intent);
            }
        });
    }
}
