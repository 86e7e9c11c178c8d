/*
 * Builds a 96 dp tall device row with a 100 by 80 dp image at the left, a title over a subtitle, a
 * Switch that only reflects state, and a 56 dp overflow button at the far right. setSwitch sets
 * the switch and always ends the connecting dots that setConnectingAnimation attaches before the
 * subtitle. setMoreDelegate routes overflow clicks to an Action1. Compared with
 * BTDeviceSwitchCell, the row is taller, the image is not rounded and the texts start at 132 dp.
 */
package com.welritor.rhealth.library.ui.cell;

import android.content.Context;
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

public class DeviceSwitchCell extends FrameLayout {

    private Switch toggleSwitch;
    private ImageView moreButton;
    private CloudImageView avatarView;
    private SimpleTextView titleView;
    private SimpleTextView subtitleView;

    private TypingDotsDrawable dotsDrawable;

    public DeviceSwitchCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public DeviceSwitchCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * Each constructor calls this once; a second call would stack a duplicate set of children.
     */
    public void initView(Context context) {

        dotsDrawable = new TypingDotsDrawable(-1979711488);

        setBackgroundResource(AppResources.Drawables.corner_background);

        avatarView = new CloudImageView(context);
        addView(avatarView, LayoutHelper.createFrame(100, 80, Gravity.LEFT | Gravity.CENTER_VERTICAL, 16, 0, 0, 0));

        titleView = new SimpleTextView(context);
        titleView.setTextColor(-14606047);
        titleView.setTextSize(16);
        // The title and subtitle sit 24 dp from the top and bottom, between the image, which ends
        // at 16 + 100 = 116 dp, and the 120 dp reserved at the right.
        addView(titleView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT, 132, 24, 120, 0));

        subtitleView = new SimpleTextView(context);
        subtitleView.setTextColor(-1979711488);
        subtitleView.setTextSize(14);
        addView(subtitleView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.BOTTOM | Gravity.LEFT, 132, 0, 120, 24));


        toggleSwitch = new Switch(context);
        toggleSwitch.setDuplicateParentStateEnabled(false);
        toggleSwitch.setFocusable(false);
        toggleSwitch.setFocusableInTouchMode(false);
        // The switch is neither clickable nor focusable and does not mirror the parent's pressed
        // state, so a tap on the row cannot flip it.
        toggleSwitch.setClickable(false);
        addView(toggleSwitch, LayoutHelper.createFrame(72, LayoutHelper.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL, 0, 0, 56, 0));
        toggleSwitch.setChecked(false);

        moreButton = new ImageView(context);
        moreButton.setScaleType(ImageView.ScaleType.CENTER);
        moreButton.setImageResource(AppResources.Drawables.ic_more_vert_black_24dp);
        moreButton.setBackgroundResource(AppResources.Drawables.list_selector);

        addView(moreButton, LayoutHelper.createFrame(56, LayoutHelper.MATCH_PARENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL));
        
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is fixed at exactly 96 dp whatever the parent offers, while width follows the
        // parent's spec.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(96), MeasureSpec.EXACTLY));
    }

    public void setConnectingAnimation(boolean animation) {

        if(animation){
            // Failures while attaching or starting the dots are logged through FileLog rather than
            // thrown to the caller.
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
        RxViewAction.clickNoDouble(moreButton).subscribe(delegate);
    }

    public void setSwitch(boolean isChecked) {
        this.toggleSwitch.setChecked(isChecked);
        // Applying the final switch state also detaches and stops the dots.
        setConnectingAnimation(false);
    }

}
