/*
 * Renders a 64 dp device row with a round 48 dp avatar at the left, a title above a subtitle, a
 * display-only Switch and a 56 dp overflow button at the far right. bindContent fills the avatar
 * and texts. setSwitch updates the switch and always ends the connecting animation.
 * setConnectingAnimation shows or hides animated dots before the subtitle. Overflow-button clicks
 * go to the Action1 that setMoreDelegate subscribes.
 */
package com.welritor.rhealth.library.ui.cell;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.log.FileLog;
import com.welritor.android.rx.rxbinding.RxViewAction;
import com.welritor.android.ui.ActionBar.SimpleTextView;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.ui.Components.Switch;
import com.welritor.images.ui.CloudImageView;
import com.welritor.rhealth.library.AppResources;
import com.welritor.rhealth.library.ui.components.TypingDotsDrawable;

import rx.functions.Action1;

public class BTDeviceSwitchCell extends FrameLayout {

    private Switch toggleSwitch;
    private ImageView moreButton;
    private CloudImageView avatarView;
    private SimpleTextView titleView;
    private SimpleTextView subtitleView;

    private TypingDotsDrawable dotsDrawable;

    public BTDeviceSwitchCell(Context context) {
        super(context);
        initView(context);
    }

    public BTDeviceSwitchCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public BTDeviceSwitchCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * The constructors call this once; any further call adds another full set of child views on
     * top of the first.
     */
    public void initView(Context context) {

        // One dots drawable lives as long as the cell, so start and stop in setConnectingAnimation
        // always act on the same instance.
        dotsDrawable = new TypingDotsDrawable(-1979711488);

        setBackgroundResource(AppResources.Drawables.corner_background);

        avatarView = new CloudImageView(context);
        avatarView.setRound(AndroidUtilities.dp(56));
        addView(avatarView, LayoutHelper.createFrame(48, 48, Gravity.LEFT | Gravity.CENTER_VERTICAL, 16, 0, 0, 0));

        titleView = new SimpleTextView(context);
        titleView.setTextColor(-14606047);
        titleView.setTextSize(14);
        // The 120 dp right margin keeps the text clear of the switch and the overflow button on
        // the right.
        addView(titleView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT, 80, 12, 120, 0));

        subtitleView = new SimpleTextView(context);
        subtitleView.setTextColor(-1979711488);
        subtitleView.setTextSize(14);
        addView(subtitleView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.BOTTOM | Gravity.LEFT, 80, 0, 120, 12));


        toggleSwitch = new Switch(context);
        toggleSwitch.setDuplicateParentStateEnabled(false);
        toggleSwitch.setFocusable(false);
        toggleSwitch.setFocusableInTouchMode(false);
        // Focus, clicks and the parent's pressed state are all turned off, so a tap on the row
        // never toggles the switch; only setSwitch changes it.
        toggleSwitch.setClickable(false);
        // The 56 dp right margin places the switch just left of the 56 dp wide overflow button.
        addView(toggleSwitch, LayoutHelper.createFrame(72, LayoutHelper.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL, 0, 0, 56, 0));
        toggleSwitch.setChecked(false);

        moreButton = new ImageView(context);
        moreButton.setScaleType(ImageView.ScaleType.CENTER);
        moreButton.setImageResource(AppResources.Drawables.ic_more_vert_black_24dp);
        moreButton.setBackgroundResource(AppResources.Drawables.list_selector);

        addView(moreButton, LayoutHelper.createFrame(56, LayoutHelper.MATCH_PARENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL));
        
    }

    public void bindContent(Drawable avatarDrawable, CharSequence title, CharSequence value){
        avatarView.setPlaceholderImage(avatarDrawable);
        avatarView.setImagePath("");
        titleView.setText(title);
        subtitleView.setText(value);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(64), MeasureSpec.EXACTLY));
    }

    public void setConnectingAnimation(boolean animation) {

        // An exception from attaching or starting the dots is logged through FileLog instead of
        // reaching the caller.
        if(animation){
            try {
                subtitleView.setLeftDrawable(dotsDrawable);
                dotsDrawable.start();
            }catch (Exception e){
                FileLog.e(e);
            }
        }else {
            subtitleView.setLeftDrawable(null);
            dotsDrawable.stop();
        }

    }

    public void setMoreDelegate(Action1 delegate) {
        // clickNoDouble wraps clicks on the overflow button, and each call to this method
        // subscribes the given delegate again.
        RxViewAction.clickNoDouble(moreButton).subscribe(delegate);
    }

    public void setSwitch(boolean isChecked) {
        this.toggleSwitch.setChecked(isChecked);
        // Setting the final switch state also detaches and stops the dots, so a running connect
        // animation ends whether the result is on or off.
        setConnectingAnimation(false);
    }

}
