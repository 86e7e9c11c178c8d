/*
 * Builds a fixed-height tool bar as one horizontal row: a back icon, a weighted column holding the
 * title over the subtitle, and, once createMenu is called, an ActionBarMenu appended at the row's
 * end. Clicks flow upward: the back button calls onItemClick(-1) directly, while ActionBarMenu
 * forwards item and sub-item ids to the same package-private onItemClick, which hands them to the
 * one registered listener. The items background resource is stored here, so the back button, a
 * menu that already exists and items added later all share it.
 */
package com.welritor.android.ui.ActionBar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;

/**
 * A 56dp tool bar: back button on the left, title and subtitle, and a menu of icon items on the
 * right. The back button reports id -1 to the {@link ActionBarMenuOnItemClick}, menu items and
 * sub-items report their own ids.
 */
public class ActionBar extends FrameLayout {

    /**
     * A class with an empty method rather than an interface, so a subclass overrides onItemClick
     * only if it needs to.
     */
    public static class ActionBarMenuOnItemClick {
        public void onItemClick(int id) {
        }
    }

    private LinearLayout row;
    private ImageView backButtonImageView;
    private TextView titleTextView;
    private TextView subtitleTextView;
    private ActionBarMenu menu;
    private ActionBarMenuOnItemClick actionBarMenuOnItemClick;
    /**
     * Zero means no background has been set; ActionBarMenu.addItem checks for exactly this value.
     */
    private int itemsBackgroundResId;

    public ActionBar(Context context) {
        super(context);
        init(context);
    }

    public ActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        addView(row, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

        backButtonImageView = new ImageView(context);
        backButtonImageView.setScaleType(ImageView.ScaleType.CENTER);
        // Hidden until a back image is set, so the title starts at the row's left edge.
        backButtonImageView.setVisibility(GONE);
        backButtonImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // -1 is the back button's id, kept apart from the ids that menu items report.
                onItemClick(-1);
            }
        });
        row.addView(backButtonImageView, LayoutHelper.createLinear(56, LayoutHelper.MATCH_PARENT));

        LinearLayout titles = new LinearLayout(context);
        titles.setOrientation(LinearLayout.VERTICAL);
        titles.setGravity(Gravity.CENTER_VERTICAL);
        // Width 0 with weight 1 gives the title column all the space left over. The menu, added
        // later to the same row, therefore sits to its right. The float 1.0f selects the weight
        // overload of createLinear.
        row.addView(titles, LayoutHelper.createLinear(0, LayoutHelper.MATCH_PARENT, 1.0f, 16, 0, 8, 0));

        titleTextView = new TextView(context);
        titleTextView.setTextColor(0xffffffff);
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        titleTextView.setSingleLine(true);
        titleTextView.setEllipsize(TextUtils.TruncateAt.END);
        titles.addView(titleTextView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT));

        subtitleTextView = new TextView(context);
        subtitleTextView.setTextColor(0xffdddddd);
        subtitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        subtitleTextView.setSingleLine(true);
        subtitleTextView.setEllipsize(TextUtils.TruncateAt.END);
        subtitleTextView.setVisibility(GONE);
        titles.addView(subtitleTextView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Whatever height the parent offers, it is replaced by an exact AndroidUtilities.dp(56).
        // The width spec passes through unchanged.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(56), MeasureSpec.EXACTLY));
    }

    public void setTitle(CharSequence title) {
        titleTextView.setText(title);
    }

    public void setSubtitle(CharSequence subtitle) {
        subtitleTextView.setText(subtitle);
        // An empty or null subtitle collapses the view, so the title alone is centred vertically.
        subtitleTextView.setVisibility(TextUtils.isEmpty(subtitle) ? GONE : VISIBLE);
    }

    /** A null drawable hides the back button. */
    public void setBackButtonDrawable(Drawable drawable) {
        backButtonImageView.setImageDrawable(drawable);
        backButtonImageView.setVisibility(drawable == null ? GONE : VISIBLE);
    }

    public void setBackButtonImage(int resId) {
        backButtonImageView.setImageResource(resId);
        // Resource id 0 hides the button, matching a null drawable in setBackButtonDrawable.
        backButtonImageView.setVisibility(resId == 0 ? GONE : VISIBLE);
    }

    /** Pressed-state background of the back button and of the menu items. */
    public void setItemsBackground(int resId) {
        // The value is kept so that items added later through ActionBarMenu.addItem pick it up.
        itemsBackgroundResId = resId;
        backButtonImageView.setBackgroundResource(resId);
        // Before createMenu has run there are no items to update.
        if (menu != null) {
            menu.setItemsBackground(resId);
        }
    }

    int getItemsBackground() {
        return itemsBackgroundResId;
    }

    /** Creates the menu on first use and returns it afterwards. */
    public ActionBarMenu createMenu() {
        if (menu == null) {
            menu = new ActionBarMenu(getContext(), this);
            // Appended after the title column, so it is laid out at the right end of the row.
            row.addView(menu, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.MATCH_PARENT));
        }
        return menu;
    }

    public void setActionBarMenuOnItemClick(ActionBarMenuOnItemClick listener) {
        actionBarMenuOnItemClick = listener;
    }

    /**
     * With no listener registered, the click is dropped.
     */
    void onItemClick(int id) {
        if (actionBarMenuOnItemClick != null) {
            actionBarMenuOnItemClick.onItemClick(id);
        }
    }
}
