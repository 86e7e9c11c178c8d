/*
 * Hosts a subclass-supplied sequence of step views, stacked in one scrollable frame with only the
 * current step visible. Back presses go to the current step unless its canFinish is true. In that
 * case every step is notified and the activity finishes. Action-bar item -1 reuses that back
 * logic, and other item ids go to onStepSelected. On instance-state save, the current index and
 * the params of steps up to it are flattened into the step_by_step preferences.
 */
package com.welritor.rhealth.library.ui.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import com.welritor.android.log.FileLog;
import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.ActionBar.ActionBarLayout;
import com.welritor.android.ui.ActionBar.BackDrawable;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.ui.Components.SlideView;
import com.welritor.rhealth.library.AppResources;

import java.util.ArrayList;
import java.util.List;

public abstract class StepByStepActivity extends com.welritor.android.ui.base.DarkActionBarActivity {

    /**
     * Private and only assigned in onCreate, from getInitialStep.
     */
    private int currentIndex = 0;
    /**
     * Filled once in onCreate. A step's position here is its index.
     */
    private final List<StepView> stepViews = new ArrayList<>();

    /**
     * Flattens Strings and Integers into preferences and drops every other type. A nested Bundle
     * recurses with its own key as the prefix. For example, {currentViewNum=2, step={phone="123"}}
     * gives currentViewNum=2 and step_|_phone="123".
     */
    private void putBundleIntoEditor(Bundle bundle, SharedPreferences.Editor editor, String prefix) {
        for (String key : bundle.keySet()) {
            Object object = bundle.get(key);
            if (object instanceof String) {
                if (prefix != null) {
                    editor.putString(prefix + "_|_" + key, (String) object);
                } else {
                    editor.putString(key, (String) object);
                }
            } else if (object instanceof Integer) {
                if (prefix != null) {
                    editor.putInt(prefix + "_|_" + key, (Integer) object);
                } else {
                    editor.putInt(key, (Integer) object);
                }
            } else if (object instanceof Bundle) {
                putBundleIntoEditor((Bundle) object, editor, key);
            }
        }
    }

    /**
     * Called once in onCreate. A null or empty list leaves no steps, and onCreate then throws at
     * stepViews.get.
     */
    protected abstract List<StepView> createStepViews();

    public void saveState(Bundle outState) {
        try {
            Bundle bundle = new Bundle();
            bundle.putInt("currentViewNum", currentIndex);

            // Only steps 0 through currentIndex save their params. Later steps are skipped.
            for (int a = 0; a <= currentIndex; a++) {
                SlideView slideView = getStepView(a);
                if (slideView != null) {
                    slideView.saveStateParams(bundle);
                }
            }
            SharedPreferences preferences = getSharedPreferences("step_by_step", MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            // clear() drops every key from earlier saves before the new ones are written.
            editor.clear();
            putBundleIntoEditor(bundle, editor, null);
            // commit writes synchronously on the calling thread.
            editor.commit();
        } catch (Exception e) {
            FileLog.e("welritor", e);
        }
    }

    /**
     * Must return an index within the list from createStepViews, or onCreate throws.
     */
    protected abstract int getInitialStep();

    /**
     * Receives every action-bar item id except -1.
     */
    protected abstract void onStepSelected(int id);

    protected StepView getStepView(int index) {
        return stepViews.get(index);
    }

    @Override
    public void onBackPressed() {
        boolean finished = false;

        // With the default canFinish of false, the back press is handed to the step itself and the
        // activity stays open.
        if (getStepView(currentIndex).canFinish()) {
            finished = true;
            // Each non-null step is told the activity is ending, before onBeforeFinish and finish
            // run.
            for (SlideView slideView : stepViews) {
                if (slideView != null) {
                    slideView.onDestroyActivity();
                }
            }
        } else {
            getStepView(currentIndex).onBackPressed();
        }
        if (finished) {
            onBeforeFinish();
            finish();
        }
    }

    /**
     * Hook that runs just before finish on a finishing back press. It does nothing by default.
     */
    public void onBeforeFinish() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBarLayout.LinearLayoutContainer linearLayout = new ActionBarLayout.LinearLayoutContainer(this);
        ActionBar whiteActionBar = new ActionBar(this);
        linearLayout.addView(whiteActionBar);

        // fillViewport stretches the frame to the viewport height even when a step is shorter.
        ScrollView scrollView = new ScrollView(this);
        scrollView.setFillViewport(true);
        linearLayout.addView(scrollView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

        FrameLayout container = new FrameLayout(this);
        scrollView.addView(container);
        // Layout params exist only after addView. ScrollView creates FrameLayout params, so the
        // cast holds.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) container.getLayoutParams();
        layoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
        layoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        container.setLayoutParams(layoutParams);

        List<StepView> views = createStepViews();
        if (views != null && views.size() > 0) {
            stepViews.addAll(views);
        }

        int initialStep = 0;
        int total = stepViews.size();
        initialStep = getInitialStep();

        // Every step is added to the same frame, overlapping the others, and visibility decides
        // which one shows.
        for (int index = 0; index < total; index++) {
            StepView slideView = stepViews.get(index);
            slideView.setVisibility(index == initialStep ? View.VISIBLE : View.GONE);
            container.addView(slideView);
            // Same pattern: the params from addView are adjusted so each step fills the frame from
            // the top left.
            layoutParams = (FrameLayout.LayoutParams) slideView.getLayoutParams();
            layoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
            layoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
            layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
            slideView.setLayoutParams(layoutParams);
        }

        setContentView(linearLayout, whiteActionBar);
        //设置ActionBar
        ActionBar actionBar = getMyActionBar();
        setActionBarTitle(actionBar, getString(AppResources.string.app_name));

        // Id -1 goes through onBackPressed, so the same canFinish rule applies to it.
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {

            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    StepByStepActivity.this.onBackPressed();
                } else {
                    onStepSelected(id);
                }
            }
        });

        // An empty list or an initial step out of range throws IndexOutOfBoundsException here.
        currentIndex = initialStep;
        StepView currentStepView = stepViews.get(currentIndex);
        actionBar.setTitle(currentStepView.getHeaderName());

        // Second pass: the back arrow is shown only if the current step asks for it, and
        // onStepShown runs once, for the current index.
        for (int index = 0; index < total; index++) {
            StepView slideView = stepViews.get(index);
            if (currentIndex == index) {
                actionBar.setBackButtonDrawable(slideView.needBackButton() ? new BackDrawable(false) : null);
                slideView.setVisibility(View.VISIBLE);
                onStepShown(currentIndex);
            } else {
                slideView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Hook called from onCreate with the first visible step's index. It does nothing by default.
     */
    protected void onStepShown(int index) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Also reached after a finishing back press, which already notified each step, so steps
        // can get onDestroyActivity twice.
        for (SlideView slideView : stepViews) {
            if (slideView != null) {
                slideView.onDestroyActivity();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Each instance-state save also rewrites the step_by_step preferences.
        saveState(outState);
    }

    /**
     * Base for one step. It is a SlideView with a finish check added.
     */
    public static abstract class StepView extends SlideView {

        public StepView(Context context) {
            super(context);
        }

        /**
         * Default false: a back press on this step goes to the step's own onBackPressed.
         */
        public boolean canFinish() {
            return false;
        }

    }

}
