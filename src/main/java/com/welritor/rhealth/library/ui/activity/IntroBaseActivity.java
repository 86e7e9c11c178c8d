/*
 * Intro screen base that prepares the user session, picks a tablet layout or a portrait-locked
 * phone layout, and fills the banner with three intro image pages. If the session is not ready it
 * shows an animated Next button that calls onNextClicked. Otherwise it hides the button and calls
 * onIntroComplete straight from onCreate. Banner autoplay waits for the first onResume and is
 * handed over through the autoPlayPending flag.
 */
package com.welritor.rhealth.library.ui.activity;

import android.animation.ObjectAnimator;
import android.animation.StateListAnimator;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.rx.rxbinding.RxViewAction;
import com.welritor.rhealth.library.AppResources;
import com.welritor.rhealth.library.LibApplication;
import com.welritor.rhealth.library.session.UserSession;
import com.welritor.rhealth.library.ui.components.DecentBanner;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

public abstract class IntroBaseActivity extends AppCompatActivity {

    public static String PAGE_FIRST = "first";
    public static String PAGE_PROFILE = "profile";
    protected ProgressBar progressBar;
    protected View nextButton;
    private DecentBanner banner;
    /**
     * Set at the end of onCreate and cleared by the first onResume, so autoplay starts once per
     * creation, after the activity is visible.
     */
    private boolean autoPlayPending = false;
    private boolean hasStarted = false;
    private int[] introImageIds;

    /**
     * Inflates one page with no parent and sets its icon, so the banner gets a detached view for
     * each image id.
     */
    private View createIntroView(Context ctx, int imgId) {
        View v = View.inflate(ctx, AppResources.layout.intro_view_layout, null);
        ImageView icon = (ImageView) v.findViewById(AppResources.id.intro_icon);
        icon.setImageResource(imgId);
        return v;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any setContentView below, because requesting a window feature after
        // content is set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Runs before UserSession.isReady is read further down.
        UserSession.getInstance().prepare();

        // Only phones are locked to portrait. Tablets keep free rotation and use their own layout.
        if (AndroidUtilities.isTablet()) {
            setContentView(AppResources.layout.intro_layout_tablet);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            setContentView(AppResources.layout.intro_layout);
        }

        // One banner page per entry, in this order.
        introImageIds = new int[]{AppResources.drawable.intro1, AppResources.drawable.intro2, AppResources.drawable.intro3};

        banner = (DecentBanner) findViewById(AppResources.id.intro_view_pager);
        List<View> views = new ArrayList<>();
        for (int imgId : introImageIds) {
            views.add(createIntroView(this, imgId));
        }

        // Starts the banner with the pages and an empty second list. Autoplay is left to onResume.
        banner.start(views, (List) new ArrayList<String>(), 2, 500);

        ImageView backgroundTable = (ImageView) findViewById(AppResources.id.logoImageView);
        // The logo is made visible only once LibApplication reports it is initialized. Otherwise
        // it keeps the visibility set in the layout.
        if (LibApplication.isInitialized()) {
            backgroundTable.setVisibility(View.VISIBLE);
        }
        progressBar = (ProgressBar) findViewById(AppResources.id.progress);
        nextButton = findViewById(AppResources.id.next);
        // A ready session skips the Next button and completes the intro at once.
        boolean hasNext = !UserSession.isReady();
        if (hasNext) {
            nextButton.setVisibility(View.VISIBLE);

            // StateListAnimator and translationZ need API 21, so older devices keep a flat button.
            // The pressed state is added first because the empty state set matches every state.
            // Pressing raises z from 2dp to 4dp in 200 ms, and releasing drops it back.
            if (Build.VERSION.SDK_INT >= 21) {
                StateListAnimator animator = new StateListAnimator();
                animator.addState(new int[]{android.R.attr.state_pressed}, ObjectAnimator.ofFloat(nextButton, "translationZ", AndroidUtilities.dp(2), AndroidUtilities.dp(4)).setDuration(200));
                animator.addState(new int[]{}, ObjectAnimator.ofFloat(nextButton, "translationZ", AndroidUtilities.dp(4), AndroidUtilities.dp(2)).setDuration(200));
                nextButton.setStateListAnimator(animator);
            }
            // Each click that clickNoDouble emits is forwarded to the subclass.
            RxViewAction.clickNoDouble(nextButton).subscribe(new Action1<Object>() {
                @Override
                public void call(Object o) {
                    onNextClicked();
                }
            });
        } else {
            // INVISIBLE keeps the button's space in the layout, unlike GONE.
            nextButton.setVisibility(View.INVISIBLE);
            onIntroComplete();
        }

        autoPlayPending = true;
    }

    protected abstract void onIntroComplete();

    protected abstract void onNextClicked();

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Clearing the flag stops later resumes from starting autoplay again.
        if (autoPlayPending) {
            banner.startAutoPlay();
            autoPlayPending = false;
        }
    }

}
