/*
 * A 64-high user card with a round avatar, a name above a phone line, and a right-side strip
 * holding a tappable switch label and an optional overflow button. initView builds the fixed
 * parts, and addMore later adds the button once. onMoreItemClick can bind the button only after
 * addMore has run. The owner sets the texts, the switch color and its click handler, and can add a
 * chevron before the switch text through setIsBluetoothView.
 */
package com.welritor.rhealth.ui.cell;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.images.ui.CloudImageView;
import com.welritor.rhealth.R;

public class BPUserSwitchCell extends FrameLayout {

    private CloudImageView avaterImageView;
    private TextView nameText;
    private TextView phoneText;
    private TextView switchView;
    private ImageButton more;
    /**
     * Horizontal strip at the right edge; the switch label is added first and the overflow button
     * after it, so the button sits to the right of the switch.
     */
    private LinearLayout rightLayout;

    public BPUserSwitchCell(Context context) {
        super(context);
        initView(context);
    }

    public BPUserSwitchCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public BPUserSwitchCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * Only the switch label responds to this listener; the rest of the card is left as it is.
     */
    public void OnSwitchClick(OnClickListener onClickListener) {
        switchView.setOnClickListener(onClickListener);
    }

    /**
     * Creates the button on the first call and ignores later calls, so it is never added twice.
     */
    public void addMore() {
        if (more == null) {
            more = new ImageButton(super.getContext());
            more.setImageResource(R.drawable.ic_more_vert_black_24dp);
            // Not focusable, so it does not compete for focus with the row that holds the card.
            more.setFocusable(false);
            rightLayout.addView(more, LayoutHelper.createFrame(48, LayoutParams.MATCH_PARENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL));
        }
    }

    public void initView(Context context) {
        setBackgroundResource(R.drawable.corner_background);
        avaterImageView = new CloudImageView(context);
        avaterImageView.setRound(AndroidUtilities.dp(56));
        addView(avaterImageView, LayoutHelper.createFrame(48, 48, Gravity.CENTER_VERTICAL | Gravity.LEFT, 16, 0, 0, 0));

        nameText = new TextView(context);
        nameText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        nameText.setTextColor(0xff212121);
        addView(nameText, LayoutHelper.createFrame(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT, 80, 12, 0, 0));

        phoneText = new TextView(context);
        phoneText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        phoneText.setTextColor(getResources().getColor(R.color.md_grey_600));
        addView(phoneText, LayoutHelper.createFrame(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.LEFT, 80, 0, 0, 12));

        switchView = new TextView(context);
        switchView.setGravity(Gravity.CENTER_VERTICAL);
        switchView.setPadding(AndroidUtilities.dp(16), 0, AndroidUtilities.dp(16), 0);
        switchView.setBackgroundResource(R.drawable.list_selector);
        rightLayout = new LinearLayout(context);
        rightLayout.setOrientation(LinearLayout.HORIZONTAL);
        rightLayout.addView(switchView, LayoutHelper.createLinear(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL));
        addView(rightLayout, LayoutHelper.createFrame(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(64), MeasureSpec.EXACTLY));
    }

    /**
     * Does nothing unless addMore has already created the button; the selector background is
     * applied here, not in addMore.
     */
    public void onMoreItemClick(OnClickListener onClickListener) {
        if (more != null) {
            more.setBackgroundResource(R.drawable.list_selector);
            more.setOnClickListener(onClickListener);
        }
    }

    public void setAvaterImageView(int res) {
        avaterImageView.setImageResource(res);
    }

    /**
     * Only false changes anything: it puts the chevron on the left of the switch text, and a later
     * call with true does not remove it.
     */
    public void setIsBluetoothView(boolean view) {
        if (!view) {
            Drawable t = getResources().getDrawable(R.drawable.ic_chevron_right_black_24dp);
            // setCompoundDrawables uses the drawable's own bounds, so they are set to its minimum
            // size first; without bounds the chevron would not show.
            t.setBounds(0, 0, t.getMinimumWidth(), t.getMinimumHeight());
            switchView.setCompoundDrawables(t, null, null, null);
        }
    }

    public void setNameText(CharSequence name) {
        nameText.setText(name);
    }

    public void setPhoneText(CharSequence phone) {
        phoneText.setText(phone);
    }

    public void setSwitchColor(int color) {
        switchView.setTextColor(color);
    }

    public void setSwitchText(CharSequence text) {
        switchView.setText(text);
    }

    /**
     * Sets the image, name and phone together; this resource overload sets no placeholder, while
     * the path overload installs avatar_man1 before loading.
     */
    public void setValue(int res, CharSequence nameValue, CharSequence phoneValue) {
        avaterImageView.setImageResource(res);
        nameText.setText(nameValue);
        phoneText.setText(phoneValue);
    }

    public void setValue(String path, CharSequence nameValue, CharSequence phoneValue) {
        avaterImageView.setPlaceholderImage(getResources().getDrawable(R.drawable.avatar_man1));
        avaterImageView.setImagePath(path);
        nameText.setText(nameValue);
        phoneText.setText(phoneValue);
    }
}
