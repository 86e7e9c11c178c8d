/*
 * Shows a sequence of full-screen guide pages: page 0 comes from createFirstPage, and each
 * GuideItem from createPageItems adds one GuidePageView after it. All pages are stacked in one
 * FrameLayout with only the current one visible, and currentIndex tracks that page. showPage swaps
 * pages with a sideways slide, and each page's buttons move through the sequence, passing that
 * page's params bundle along. Moving past the last page calls onGuideFinished, and back on page 0
 * cancels the activity; on instance-state save, page states up to the current one are flattened
 * into shared preferences.
 */
package com.welritor.rhealth.library.ui.activity;

import android.animation.Animator;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.log.FileLog;
import com.welritor.android.rx.rxbinding.RxViewAction;
import com.welritor.android.ui.ActionBar.ActionBarLayout;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.ui.Components.SlideView;
import com.welritor.rhealth.library.AppResources;
import com.welritor.rhealth.library.LibApplication;
import com.welritor.rhealth.library.session.ThemeColors;
import com.welritor.rhealth.library.ui.base.BaseActivity;

import java.util.List;

import rx.functions.Action1;

public abstract class GuideBaseActivity extends BaseActivity {

    /**
     * Index into pages of the visible page; showPage updates it before its animations start.
     */
    private int currentIndex;
    private SlideView[] pages;
    private ProgressDialog progressDialog;

    /**
     * Flattens a Bundle into preference entries: String and Integer values are stored, nested
     * Bundles are walked recursively, and any other type is dropped. A nested value's key is its
     * parent bundle's key, then "_|_", then its own key. Only the immediate parent is used, so
     * deeper nesting does not build a longer path. Example: {currentViewNum: 2, guide_page_params:
     * {step: "a"}} becomes currentViewNum = 2 and guide_page_params_|_step = "a".
     */
    private void putBundleToEditor(Bundle bundle, SharedPreferences.Editor editor, String parentKey) {
        for (String key : bundle.keySet()) {
            Object obj = bundle.get(key);
            if (obj instanceof String) {
                if (parentKey != null) {
                    editor.putString(parentKey + "_|_" + key, (String) obj);
                } else {
                    editor.putString(key, (String) obj);
                }
            } else if (obj instanceof Integer) {
                if (parentKey != null) {
                    editor.putInt(parentKey + "_|_" + key, (Integer) obj);
                } else {
                    editor.putInt(key, (Integer) obj);
                }
            } else if (obj instanceof Bundle) {
                putBundleToEditor((Bundle) obj, editor, key);
            }
        }
    }

    /**
     * Params handed to page 0 in onCreate; null unless overridden.
     */
    protected Bundle getFirstPageParams() {
        return null;
    }

    /**
     * page must be a valid index into pages, since it is not checked. On API 14 and later both
     * pages slide for 300 ms; otherwise the swap is immediate. With fromLeft false and a display
     * width of 1080 px, the new page starts at x = 1080 and slides to 0 while the old one slides
     * to -1080. The old page is then hidden and reset to x = 0 so it can slide in again later.
     */
    public void showPage(int page, boolean animated, Bundle params, boolean fromLeft) {
        if (Build.VERSION.SDK_INT > 13) {
            final SlideView pageToHide = pages[currentIndex];
            final SlideView pageToShow = pages[page];
            currentIndex = page;
            pageToShow.setParams(params);
            pageToShow.onShow();
            pageToShow.setX(fromLeft ? -AndroidUtilities.displaySize.x : AndroidUtilities.displaySize.x);
            pageToHide.animate().setInterpolator(new AccelerateDecelerateInterpolator()).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    pageToHide.setVisibility(View.GONE);
                    pageToHide.setX(0);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            }).setDuration(300).translationX(fromLeft ? AndroidUtilities.displaySize.x : -AndroidUtilities.displaySize.x).start();
            pageToShow.animate().setInterpolator(new AccelerateDecelerateInterpolator()).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    pageToShow.setVisibility(View.VISIBLE);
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
            }).setDuration(300).translationX(0).start();
        } else {
            pages[currentIndex].setVisibility(View.GONE);
            currentIndex = page;
            pages[currentIndex].setParams(params);
            pages[currentIndex].setVisibility(View.VISIBLE);
            pages[currentIndex].onShow();
        }
    }

    public void showPreviousPage(Bundle params) {
        // Clamped at 0, and always slides in from the left as a backward move.
        int newPage = (currentIndex == 0) ? 0 : currentIndex - 1;
        showPage(newPage, false, params, true);
    }

    public void showNextPage(boolean animated, Bundle params, boolean fromLeft) {
        // Past the last page the guide ends through onGuideFinished instead of indexing beyond the
        // array.
        if (currentIndex < pages.length - 1) {
            showPage(currentIndex + 1, animated, params, fromLeft);
        } else {
            onGuideFinished();
        }
    }

    /**
     * Hook run after super.onCreate and before createPageItems and createFirstPage, so subclasses
     * can prepare what those need.
     */
    protected void onPrepare() {

    }

    /**
     * Saves currentIndex and the state of pages 0 through currentIndex to the "guide" preferences.
     * clear comes first so keys from an earlier save do not survive, and commit writes
     * synchronously. Every GuidePageView writes under the same key, so the last page in the loop
     * that holds params decides the saved value. Failures are logged, not rethrown.
     */
    public void saveGuideState(Bundle outState) {
        try {
            Bundle guideParams = new Bundle();
            guideParams.putInt("currentViewNum", currentIndex);
            for (int a = 0; a <= currentIndex; a++) {
                SlideView c = pages[a];
                if (c != null) {
                    c.saveStateParams(guideParams);
                }
            }

            SharedPreferences preferences = LibApplication.applicationContext.getSharedPreferences("guide", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.clear();
            // put bundle
            putBundleToEditor(guideParams, editor, null);
            editor.commit();
        } catch (Exception e) {
            FileLog.e("welritor", e);
        }
    }

    /**
     * Immutable content for one GuidePageView; an empty or null button text leaves that button
     * out.
     */
    public static class GuideItem {
        public final int iconRes;
        public final CharSequence title;
        public final CharSequence subtitle;
        public final CharSequence leftButtonText;
        public final CharSequence rightButtonText;

        public GuideItem(int iconRes, CharSequence title, CharSequence subtitle, CharSequence leftButtonText, CharSequence rightButtonText) {
            this.iconRes = iconRes;
            this.title = title;
            this.subtitle = subtitle;
            this.leftButtonText = leftButtonText;
            this.rightButtonText = rightButtonText;
        }
    }

    /**
     * Becomes pages[0]; it is not built from a GuideItem.
     */
    protected abstract SlideView createFirstPage();

    /**
     * Null or an empty list gives a guide made of the first page only.
     */
    protected abstract List<GuideItem> createPageItems();

    protected abstract void onGuideFinished();

    public void onGuideCancelled() {

    }

    /**
     * On page 0 every page gets onDestroyActivity before the activity finishes with
     * RESULT_CANCELED; onDestroy calls it again afterwards, so it must tolerate a second call. On
     * other pages the current page decides, which for a GuidePageView means going back one page.
     */
    @Override
    public void onBackPressed() {
        boolean finish = false;
        if (currentIndex == 0) {
            finish = true;
            for (SlideView view : pages) {
                if (view != null) {
                    view.onDestroyActivity();
                }
            }

        } else {
            pages[currentIndex].onBackPressed();
        }

        if (finish) {
            onGuideCancelled();
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before super.onCreate and setContentView, because window features cannot be
        // requested once content exists.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        onPrepare();

        ActionBarLayout.LinearLayoutContainer container = new ActionBarLayout.LinearLayoutContainer(this);
        FrameLayout frameLayout = new FrameLayout(this);
        container.addView(frameLayout, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

        List<GuideItem> items = createPageItems();
        // One slot for the first page plus one per item: 3 items give 4 pages, with items 0..2 in
        // pages 1..3.
        int size = (items == null ? 0 : items.size()) + 1;
        pages = new SlideView[size];
        pages[0] = createFirstPage();

        for (int a = 1; a < size; a++) {
            GuideItem item = items.get(a - 1);
            pages[a] = new GuidePageView(this, item);
        }

        for (int a = 0; a < size; a++) {
            pages[a].setVisibility(a == 0 ? View.VISIBLE : View.GONE);
            frameLayout.addView(pages[a]);
            // Once a page is in frameLayout its layout params are FrameLayout ones. Pinning every
            // page to TOP|LEFT at full size keeps each at x = 0, which the slide offsets in
            // showPage rely on.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) pages[a].getLayoutParams();
            layoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
            layoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
            layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
            pages[a].setLayoutParams(layoutParams);
        }
        setContentView(container);

        // Resets to page 0, which alone receives getFirstPageParams and onShow.
        currentIndex = 0;
        for (int a = 0; a < pages.length; a++) {
            if (currentIndex == a) {
                Bundle params = getFirstPageParams();
                pages[a].setParams(params);
                pages[a].setVisibility(View.VISIBLE);
                pages[a].onShow();
            } else {
                pages[a].setVisibility(View.GONE);
            }
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        for (SlideView view : pages) {
            if (view != null) {
                view.onDestroyActivity();
            }
        }
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                FileLog.e("welritor", e);
            }
            progressDialog = null;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // State goes to shared preferences through saveGuideState rather than into outState.
        saveGuideState(outState);
    }

    /**
     * Page built from one GuideItem: an icon area and a text area each take half of the height
     * left over after the button bar, which holds up to two buttons. It keeps the last non-null
     * params bundle it received and passes it on when the user moves back or forward.
     */
    public class GuidePageView extends SlideView {

        /**
         * Guards onNextPressed against calls made while showNextPage is still running.
         */
        private boolean advancing;
        private final GuideItem guideItem;

        /**
         * Last non-null bundle given to setParams or restored from state; passed to the
         * neighbouring page on navigation.
         */
        private Bundle pageParams;

        public GuidePageView(Context context, GuideItem guideItem) {
            super(context);
            advancing = false;
            setOrientation(LinearLayout.VERTICAL);

            this.guideItem = guideItem;
            {
                FrameLayout iconContainer = new FrameLayout(context);
                iconContainer.setBackgroundColor(0xFFF9F9F9);
                addView(iconContainer, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 0, 1.0f));

                ImageView imageView = new ImageView(context);
                imageView.setScaleType(ImageView.ScaleType.CENTER);
                iconContainer.addView(imageView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER));
                imageView.setImageResource(guideItem.iconRes);
            }
            {
                LinearLayout linearLayout = new LinearLayout(context);
                linearLayout.setOrientation(LinearLayout.VERTICAL);
                linearLayout.setGravity(Gravity.CENTER_VERTICAL);
                linearLayout.setPadding(AndroidUtilities.dp(32), AndroidUtilities.dp(32), AndroidUtilities.dp(32), AndroidUtilities.dp(32));
                addView(linearLayout, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 0, 1.0f));
                {
                    TextView titleView = new TextView(context);
                    titleView.setText(guideItem.title);
                    titleView.setTextColor(0xFF212121);
                    AndroidUtilities.setTextSize(titleView, 24);
                    titleView.setSingleLine(true);
                    titleView.setEllipsize(TextUtils.TruncateAt.END);
                    linearLayout.addView(titleView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
                }
                {
                    // Subtitle, limited to two lines with an ellipsis.
                    TextView titleView = new TextView(context);
                    titleView.setText(guideItem.subtitle);
                    titleView.setTextColor(0x8A000000);
                    AndroidUtilities.setTextSize(titleView, 18);
                    titleView.setLineSpacing(AndroidUtilities.dp(2), 1);
                    titleView.setMaxLines(2);
                    titleView.setEllipsize(TextUtils.TruncateAt.END);
                    linearLayout.addView(titleView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 0, 8, 0, 0));
                }

            }
            {
                LinearLayout buttonLayout = new LinearLayout(context);
                buttonLayout.setBackgroundColor(ThemeColors.primaryColor);
                buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
                addView(buttonLayout, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

                // Left button, present only with non-empty text; it goes to the previous page.
                if (!TextUtils.isEmpty(guideItem.leftButtonText)) {
                    TextView skipButton = new TextView(context);
                    skipButton.setText(guideItem.leftButtonText);
                    skipButton.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                    skipButton.setTextColor(0xffffffff);
                    AndroidUtilities.setTextSize(skipButton, 16);
                    skipButton.setSingleLine(true);
                    skipButton.setEllipsize(TextUtils.TruncateAt.END);
                    skipButton.setBackgroundResource(AppResources.Drawables.list_selector);
                    skipButton.setPadding(AndroidUtilities.dp(16), 0, AndroidUtilities.dp(16), 0);
                    // Width 0 with weight 1, so two buttons split the bar evenly and a single one
                    // fills it.
                    buttonLayout.addView(skipButton, LayoutHelper.createLinear(0, 48, 1.0f));

                    RxViewAction.clickNoDouble(skipButton).
                            subscribe(new Action1<Void>() {
                                @Override
                                public void call(Void aVoid) {
                                    showPreviousPage(pageParams);
                                }
                            });
                }
                // Right button, present only with non-empty text; it advances as onNextPressed
                // does.
                if (!TextUtils.isEmpty(guideItem.rightButtonText)) {
                    TextView nextButton = new TextView(context);
                    nextButton.setText(guideItem.rightButtonText);
                    nextButton.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                    nextButton.setTextColor(0xffffffff);
                    AndroidUtilities.setTextSize(nextButton, 16);
                    nextButton.setBackgroundResource(AppResources.Drawables.list_selector);
                    nextButton.setPadding(AndroidUtilities.dp(16), 0, AndroidUtilities.dp(16), 0);
                    nextButton.setSingleLine(true);
                    nextButton.setEllipsize(TextUtils.TruncateAt.END);
                    buttonLayout.addView(nextButton, LayoutHelper.createLinear(0, 48, 1.0f));

                    RxViewAction.clickNoDouble(nextButton).
                            subscribe(new Action1<Void>() {
                                @Override
                                public void call(Void aVoid) {
                                    onNextPressed();
                                }
                            });
                }
            }
        }

        public GuideItem getCurrGuideItem() {
            return guideItem;
        }

        @Override
        public String getHeaderName() {
            return "";
        }

        /**
         * Hands this page's params to the previous page, then forgets them, so this page saves
         * nothing until setParams is called again.
         */
        @Override
        public void onBackPressed() {
            GuideBaseActivity.this.showPreviousPage(pageParams);
            pageParams = null;
        }

        @Override
        public void onNextPressed() {
            // advancing is cleared right after the synchronous call, so this blocks only nested
            // re-entry, not later clicks.
            if (advancing) {
                return;
            }
            advancing = true;
            GuideBaseActivity.this.showNextPage(true, pageParams, false);
            advancing = false;
        }

        @Override
        public void onShow() {
            super.onShow();
        }

        @Override
        public void restoreStateParams(Bundle bundle) {
            pageParams = bundle.getBundle("guide_page_params");
            if (pageParams != null) {
                setParams(pageParams);
            }
        }

        @Override
        public void saveStateParams(Bundle bundle) {
            // Nothing is written when no params were received, so a page without params leaves the
            // key untouched.
            if (pageParams != null) {
                bundle.putBundle("guide_page_params", pageParams);
            }
        }

        @Override
        public void setParams(Bundle params) {
            // A null bundle keeps the current params instead of clearing them. Going back from a
            // page without params therefore leaves the previous page's earlier params in place.
            if (params == null) {
                return;
            }
            pageParams = params;
        }
    }
}
