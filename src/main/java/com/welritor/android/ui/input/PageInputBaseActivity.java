/*
 * Hosts a set of full-screen pages in one container under an action bar and switches between them,
 * either instantly or with a 300 ms horizontal slide. There are two sets: value pages, an ordered
 * list from onCreateValueViews, and input pages keyed by the ids passed to onCreateInputViews;
 * inputPageIndex records which set currentPage points into. A subclass has to call
 * onCreateInputViews after onCreate has built the container and the done item, for example from
 * onCreateAfter. After that, pages navigate through gotoPage, and the action bar's back and check
 * items route to the current page. On save, the page indexes and the current page's own state are
 * flattened into a preferences file.
 */
package com.welritor.android.ui.input;

import android.animation.Animator;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.R;
import com.welritor.android.log.FileLog;
import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.ActionBar.ActionBarLayout;
import com.welritor.android.ui.ActionBar.ActionBarMenu;
import com.welritor.android.ui.ActionBar.ActionBarMenuItem;
import com.welritor.android.ui.ActionBar.BackDrawable;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.ui.base.DarkActionBarActivity;
import com.welritor.android.ui.input.pages.InputPage;
import com.welritor.android.ui.input.pages.PageDelegate;
import com.welritor.android.ui.input.template.IPageTemplate;
import com.welritor.android.www.XConnectionManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public abstract class PageInputBaseActivity<V extends InputPage> extends DarkActionBarActivity implements PageDelegate {

    /**
     * Addressed by list position; an index out of range makes findValuePage throw.
     */
    protected final List<V> valueViews = new ArrayList<V>();
    /**
     * Keyed by page id rather than position, so the ids need not be contiguous.
     */
    protected final SparseArray<InputPage> inputViews = new SparseArray<InputPage>();

    protected FrameLayout inputPagesContainer;
    protected ActionBarMenu actionBarMenu;
    /**
     * Shown or hidden on each page change, depending on the new page's needNextButton.
     */
    protected ActionBarMenuItem doneMenu;

    /**
     * Read as a list position or as an input-page id, depending on inputPageIndex.
     */
    private int currentPage = 0;
    /**
     * -1 while a value page is showing; otherwise equal to currentPage.
     */
    private int inputPageIndex = -1;

    /**
     * Runs from onBackPressed when a page asks to finish, and again from onDestroy.
     */
    private void destroyPages() {
        int size = valueViews.size();
        for (int i = 0; i < size; i++) {
            InputPage view = valueViews.get(i);
            if (view != null) {
                view.onDestroyActivity();
            }
        }
        size = inputViews.size();
        for (int i = 0; i < size; i++) {
            InputPage view = inputViews.valueAt(i);
            if (view != null) {
                view.onDestroyActivity();
            }
        }
    }

    /**
     * Only String and Integer values are stored; a nested Bundle is walked recursively and other
     * types are skipped. Keys in a nested bundle get the nested bundle's own key as a prefix, not
     * the full path. So a string "name" inside a bundle stored under "form" becomes "form_|_name",
     * while the top-level int "currPage" stays "currPage".
     */
    private void saveBundleToEditor(Bundle bundle, SharedPreferences.Editor editor, String key) {
        Set<String> keys = bundle.keySet();
        for (String k : keys) {
            Object object = bundle.get(k);
            if (object instanceof String) {
                if (key != null) {
                    editor.putString(key + "_|_" + k, (String) object);
                } else {
                    editor.putString(k, (String) object);
                }
            } else if (object instanceof Integer) {
                if (key != null) {
                    editor.putInt(key + "_|_" + k, (Integer) object);
                } else {
                    editor.putInt(k, (Integer) object);
                }
            } else if (object instanceof Bundle) {
                saveBundleToEditor((Bundle) object, editor, k);
            }
        }
    }

    protected final InputPage findInputPage(int index) {
        return inputViews.get(index);
    }

    protected final V findValuePage(int index) {
        return valueViews.get(index);
    }

    protected int getCurrentInputPage() {
        return inputPageIndex;
    }

    protected InputPage getInputPage(int i) {
        return inputViews.get(i);
    }

    /**
     * The set is picked from the current mode, so a call made before setPage updates
     * inputPageIndex still resolves against the old set.
     */
    protected InputPage getPage(int i) {
        return getPage(i, this.inputPageIndex != -1);
    }

    protected InputPage getPage(int i, boolean inputForPage) {
        if (inputForPage) {
            return findInputPage(i);
        } else {
            return findValuePage(i);
        }
    }

    protected int getStartValuePage() {
        return 0;
    }

    /**
     * Switches sets: from a value page, i is read as an input-page id, and from an input page as a
     * value-page position.
     */
    @Override
    public void gotoPage(int i, boolean animated, IPageTemplate template, Bundle params, boolean back) {
        setPage(i, !isInputForCurrPage(), animated, template, params, back);
    }

    protected final boolean inInputViews(int index) {
        return inputViews.indexOfKey(index) >= 0;
    }

    protected final boolean inValueViews(int index) {
        return (index >= 0 && index < valueViews.size());
    }

    protected final boolean isInputForCurrPage() {
        return this.inputPageIndex != -1;
    }

    public void needFinishActivity() {
        finish();
    }

    public void needShowAlert(String title, String text) {
        // With null text no dialog is shown; the positive button has no listener, so it only
        // dismisses the dialog.
        if (text == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(text);
        builder.setPositiveButton("\u786e\u5b9a", null);
        showDialog(builder.create());
    }

    protected void onActionBarMenuClick(int id) {

    }

    @Override
    public void onBackPressed() {
        // The system back behavior is never called. The activity finishes only when the current
        // page reports needFinish; otherwise the page handles back itself.
        boolean finish = false;
        if (getPage(currentPage).needFinish()) {
            finish = true;
            destroyPages();
        } else {
            getPage(currentPage).onBackPressed();
        }
        if (finish) {
            needFinishActivity();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so that the window neither resizes nor pans when the keyboard
        // opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        super.onCreate(savedInstanceState);
        // Hook that runs before any view exists.
        onCreateBeing();

        ActionBarLayout.LinearLayoutContainer contentView = new ActionBarLayout.LinearLayoutContainer(this);
        ActionBar actionBar = new ActionBar(this);
        contentView.addView(actionBar);

        inputPagesContainer = new FrameLayout(this);
        contentView.addView(inputPagesContainer, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

        setContentView(contentView, actionBar);
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    onBackPressed();
                }else{
                    onActionBarMenuClick(id);
                }
            }
        });

        setContentView(contentView, actionBar);

        actionBarMenu = actionBar.createMenu();
        // Id 0 is the check item, which the listener below sends to the current page's
        // onNextPressed; id -1 is the back arrow.
        doneMenu = actionBarMenu.addItem(0, R.drawable.ic_check_white_24dp);
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    onBackPressed();
                } else if (id == 0) {
                    // actionBar的下一步
                    getPage(currentPage).onNextPressed();
                }else{
                    onActionBarMenuClick(id);
                }
            }
        });

        // Hook that runs once the container, action bar and done item exist, which is the first
        // point where onCreateInputViews can run.
        onCreateAfter();
    }

    protected void onCreateAfter() {
    }

    protected void onCreateBeing() {
    }

    /**
     * Called once for each id in the array given to onCreateInputViews.
     */
    protected abstract InputPage onCreateInputItemView(int i);

    /**
     * Rebuilds both sets from scratch. Value pages are added first, then input pages. Every page
     * starts GONE, fills the container and is anchored top-left, so visibility alone decides which
     * one is seen. If an id is repeated in pages, the later view replaces the earlier one in
     * inputViews. At least one value page is needed, because the start page is looked up in
     * valueViews.
     */
    protected final void onCreateInputViews(int[] pages) {
        this.inputViews.clear();
        this.inputPagesContainer.removeAllViews();

        List<V> valuePages = onCreateValueViews();
        this.valueViews.clear();
        if (valuePages != null && valuePages.size() > 0) {
            this.valueViews.addAll(valuePages);
        }
        int size = this.valueViews.size();
        for (int i = 0; i < size; i++) {
            InputPage view = this.valueViews.get(i);
            view.setVisibility(View.GONE);
            this.inputPagesContainer.addView(view);
            // addView without parameters gives the child the container's default
            // FrameLayout.LayoutParams, which makes this cast hold.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
            layoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
            layoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
            layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
            view.setLayoutParams(layoutParams);
        }
        for (int page : pages) {
            this.inputViews.put(page, onCreateInputItemView(page));
        }
        size = this.inputViews == null ? 0 : this.inputViews.size();
        for (int i = 0; i < size; i++) {
            InputPage view = this.inputViews.valueAt(i);
            view.setVisibility(View.GONE);
            this.inputPagesContainer.addView(view);
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
            layoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
            layoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
            layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
            view.setLayoutParams(layoutParams);
        }

        ActionBar actionBar = getMyActionBar();
        this.currentPage = getStartValuePage();
        V inputPage = findValuePage(currentPage);
        actionBar.setBackButtonDrawable(inputPage.needBackButton() ? new BackDrawable(false) : null);
        actionBar.setTitle(inputPage.getHeaderName());
        // Resetting to -1 makes setPage open the start value page without animation. Since
        // currentPage already equals the target, the hide step and the show step act on the same
        // view, and that view ends up VISIBLE.
        this.inputPageIndex = -1;
        setPage(this.currentPage, isInputForCurrPage(), false, null, null, false);
    }

    protected abstract List<V> onCreateValueViews();

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops network requests tied to this activity before the pages are torn down.
        XConnectionManager.getInstance().cancelRequest(this);
        destroyPages();
    }

    protected void onPageChanged(int index) {
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The state goes to the page_input_cache preferences file; nothing is added to outState
        // itself.
        saveSelfArgs(outState);
    }

    protected abstract void onTogglePage(int from, int to);

    /**
     * Clearing the editor first removes keys left by earlier saves, so the file holds only the
     * latest state. commit writes synchronously. Any exception, including one from the current
     * page's saveStateParams, is logged and swallowed.
     */
    public void saveSelfArgs(Bundle bundle) {
        try {
            Bundle params = new Bundle();
            params.putInt("currPage", this.currentPage);
            params.putInt("currentInputView", this.inputPageIndex);
            InputPage inputPage = getPage(this.currentPage);
            inputPage.saveStateParams(params);
            SharedPreferences preferences = getSharedPreferences("page_input_cache", 0);
            SharedPreferences.Editor editor = preferences.edit();
            editor.clear();
            saveBundleToEditor(params, editor, null);
            editor.commit();
        } catch (Exception e) {
            FileLog.e("welritor", e);
        }
    }

    /**
     * Both branches run the same callbacks on the new page: back button, onPageChanged, setParams
     * with the previous index, title, done item, onTogglePage and onShow. The animated branch
     * needs an SDK level above 13. The new page is placed one display width off-screen, to the
     * right when moving forward and to the left when going back, and both views then slide over
     * 300 ms. With a 1080 px display moving forward, the new page starts at x 1080 and moves to 0,
     * while the old page slides to -1080.
     */
    public void setPage(final int position, final boolean inputForPage, boolean animated, IPageTemplate template, Bundle params, boolean back) {
        int lastPage = this.currentPage;
        ActionBar actionBar = getMyActionBar();
        if (animated && Build.VERSION.SDK_INT > 13) {
            // Read before currentPage and inputPageIndex change, so it still resolves to the
            // outgoing page in its own set.
            final InputPage outView = getPage(this.currentPage);
            final InputPage newView = getPage(position, inputForPage);
            this.currentPage = position;
            // The mode has to be updated here, before onPageChanged and onTogglePage, so that
            // those callbacks and getPage see the new page.
            inputPageIndex = inputForPage ? position : -1;
            actionBar.setBackButtonDrawable(newView.needBackButton() ? new BackDrawable(false) : null);
            onPageChanged(this.currentPage);
            newView.setParams(template, lastPage, params);
            setActionBarTitle(actionBar, newView.getHeaderName());
            doneMenu.setVisibility(newView.needNextButton() ? View.VISIBLE : View.GONE);
            onTogglePage(lastPage, position);
            newView.onShow();
            newView.setX(back ? -AndroidUtilities.displaySize.x : AndroidUtilities.displaySize.x);
            outView.animate().setInterpolator(new AccelerateDecelerateInterpolator()).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Once it is off-screen, the old page is hidden and moved back to x 0, so it
                    // slides in from a clean position the next time it is shown.
                    outView.setVisibility(View.GONE);
                    outView.setX(0);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            }).setDuration(300).translationX((back ? AndroidUtilities.displaySize.x : -AndroidUtilities.displaySize.x)).start();
            newView.animate().setInterpolator(new AccelerateDecelerateInterpolator()).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // The new page stays GONE until its animation starts, even though its position
                    // is already set.
                    newView.setVisibility(View.VISIBLE);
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
            InputPage newView = getPage(position, inputForPage);
            actionBar.setBackButtonDrawable(newView.needBackButton() ? new BackDrawable(false) : null);
            // Hidden before currentPage and inputPageIndex are updated, since getPage resolves the
            // outgoing page through the old mode.
            getPage(this.currentPage).setVisibility(View.GONE);
            this.currentPage = position;
            inputPageIndex = inputForPage ? position : -1;
            onPageChanged(this.currentPage);
            newView.setParams(template, lastPage, params);
            newView.setVisibility(View.VISIBLE);
            setActionBarTitle(actionBar, newView.getHeaderName());
            doneMenu.setVisibility(newView.needNextButton() ? View.VISIBLE : View.GONE);
            onTogglePage(lastPage, position);
            newView.onShow();
        }
    }

    /**
     * Same as the full setPage with no params Bundle.
     */
    public void setPage(int i, boolean inputForPage, boolean animated, IPageTemplate template, boolean back) {
        setPage(i, inputForPage, animated, template, null, back);
    }
}
