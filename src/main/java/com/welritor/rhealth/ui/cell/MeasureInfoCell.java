/*
 * Collapsible section with a colored title bar and a body made of rows of SingleValueChartCell.
 * The arrow in the bar toggles setOpen. Closing slides the body up and hides it; opening shows it
 * and slides it back; the arrow rotates either way. addHealthInfo appends a grid of cells with one
 * or two per row, depending on the large_layout resource, and clear empties the body. isEmpty
 * follows those two calls. setColor only affects cells made by later addHealthInfo calls.
 */
package com.welritor.rhealth.ui.cell;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.rx.rxbinding.RxViewAction;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.rhealth.R;
import com.welritor.rhealth.library.ui.cell.SingleValueChartCell;

import java.util.List;

import rx.functions.Action1;

public class MeasureInfoCell extends LinearLayout {
    /**
     * True after init and after clear; false after any addHealthInfo call.
     */
    private boolean isEmpty;
    private LinearLayout titleView;
    private LinearLayout contentView;
    private ImageView actionView;
    private boolean isOpen;
    private TextView title;
    /**
     * The body's resting translationY, captured once in init; opening animates back to it.
     */
    private float translationY;
    /**
     * Boxed so that null means no color was set, in which case cells keep their own default.
     */
    private Integer color;

    public MeasureInfoCell(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        isEmpty = true;
        isOpen = true;

        setOrientation(LinearLayout.VERTICAL);

        titleView = new LinearLayout(context);
        titleView.setOrientation(LinearLayout.HORIZONTAL);
        titleView.setBackgroundResource(R.drawable.actionbar_border_blue);

        actionView = new ImageView(context);
        actionView.setScaleType(ImageView.ScaleType.CENTER);
        actionView.setImageResource(R.drawable.ic_keyboard_arrow_up_white_24dp);
        actionView.setPadding(AndroidUtilities.dp(16), 0, AndroidUtilities.dp(16), 0);
        titleView.addView(actionView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.MATCH_PARENT, Gravity.CENTER));

        title = new TextView(context);
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        title.setTextColor(0xFFFFFFFF);
        titleView.addView(title, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER, 0, 0, 16, 0));

        addView(titleView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 48));

        FrameLayout contentContainer = new FrameLayout(context);
        addView(contentContainer, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

        contentView = new LinearLayout(context);
        contentView.setOrientation(LinearLayout.VERTICAL);
        contentView.setPivotY(0);
        translationY = contentView.getTranslationY();
        contentView.setBackgroundResource(R.drawable.bottom_radius_background);
        contentContainer.addView(contentView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

        // Added second and filling the container, so it draws over the body.
        FrameLayout selectorView = new FrameLayout(context);
        selectorView.setBackgroundResource(R.drawable.list_selector);
        contentContainer.addView(selectorView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

        // Each click delivered by RxViewAction.clickNoDouble flips the open state.
        RxViewAction.clickNoDouble(actionView).subscribe(new Action1() {
            @Override
            public void call(Object o) {
                setOpen(!isOpen);
            }
        });

    }

    /**
     * Appends rows to the body; rows from earlier calls stay until clear is called.
     */
    public void addHealthInfo(List<SingleValueChartCell.ChartValue> data) {
        // Set on every call, including one with an empty list, which adds no rows.
        isEmpty = false;
        int cols = this.getResources().getBoolean(R.bool.large_layout) ? 2 : 1;
        int total = data.size();
        // Ceiling of total / cols: 5 entries in 2 columns give 2 full rows plus 1, so 3 rows.
        int rows = (total % cols == 0) ? (total / cols) : (total / cols + 1);

        int index = 0;
        for (int row = 0; row < rows; row++) {
            LinearLayout rowLayout = new LinearLayout(this.getContext());
            rowLayout.setOrientation(LinearLayout.HORIZONTAL);
            for (int col = 0; col < cols; col++) {
                // Past the last entry, an empty view with the same weight fills the slot, so a
                // lone last cell keeps a single column's width. With 5 entries and 2 columns, the
                // third row holds one cell and one filler.
                if (index < total) {
                    SingleValueChartCell cell = new SingleValueChartCell(this.getContext());
                    if (color != null) {
                        cell.setColor(color);
                    }

                    // Every row except the last gets a divider.
                    cell.setNeedDivider(row < rows - 1);

                    cell.setData(data.get(index));
                    // Only the outer edges get margins: the first column has 8 on the left and the
                    // last column 8 on the right. With one column, the cell gets both.
                    LinearLayout.LayoutParams params = LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 1f, col == 0 ? 8 : 0, 0, col == (cols - 1) ? 8 : 0, 0);

                    rowLayout.addView(cell, params);
                } else {
                    View view = new View(this.getContext());
                    LinearLayout.LayoutParams params = LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 1f, 8, 0, 8, 0);
                    rowLayout.addView(view, params);
                }
                index++;
            }
            contentView.addView(rowLayout, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        }
    }

    public void clear() {
        isEmpty = true;
        contentView.removeAllViews();
    }

    public boolean isEmpty() {
        return this.isEmpty;
    }

    public boolean isOpen() {
        return isOpen;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setActionBarBackgroundResource(int resid) {
        titleView.setBackgroundResource(resid);
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setOpen(boolean isOpen) {
        // Passing the current state does nothing, so a repeated call never restarts an animation.
        if (this.isOpen != isOpen) {
            this.isOpen = isOpen;

            // Read at call time and used as the slide distance, so the body moves by exactly its
            // own laid-out height.
            int height = contentView.getHeight();
            ObjectAnimator animatorIconToDown = ObjectAnimator.ofFloat(actionView, "rotation", 180, 0);
            ObjectAnimator animatorContentToDown = ObjectAnimator.ofFloat(contentView, "translationY", -height, translationY);

            ObjectAnimator animatorIconToUp = ObjectAnimator.ofFloat(actionView, "rotation", 0, 180);
            ObjectAnimator animatorContentToUp = ObjectAnimator.ofFloat(contentView, "translationY", translationY, -height);

            // Both sets are built on every change, but only the one matching the new state is
            // started.
            final AnimatorSet animatorSetDown = new AnimatorSet();
            animatorSetDown.play(animatorIconToDown).with(animatorContentToDown);
            animatorSetDown.setDuration(500);
            animatorSetDown.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // Made visible before the slide starts, so the body can be seen moving down
                    // into place.
                    contentView.setVisibility(VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {

                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });

            final AnimatorSet animatorSetUp = new AnimatorSet();
            animatorSetUp.play(animatorIconToUp).with(animatorContentToUp);
            animatorSetUp.setDuration(500);
            animatorSetUp.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Hidden only after the slide finishes, so the body collapses at the end and
                    // the views below move up.
                    contentView.setVisibility(GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });

            if (this.isOpen) {
                animatorSetDown.start();
            } else {
                animatorSetUp.start();
            }
        }
    }

    public void setTitle(String text) {
        title.setText(text);
    }
}
