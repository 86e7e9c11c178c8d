/*
 * Hosts a sequence of input pages in a frame below a custom action bar. setupSteps builds an
 * initial panel from the subclass plus one page per step id, stacks them hidden, then shows the
 * initial panel. showStep swaps the visible page, optionally with a 300 ms horizontal slide, and
 * rebinds it to a params bundle and step item while updating the title, back icon and done button.
 * The text, choice and number pages check their input, store it on their item and return to the
 * initial panel (index -1) with a KEY/VALUE bundle. onCreate must run before setupSteps, since it
 * builds the frame and the done item.
 */
package com.welritor.rhealth.library.ui.base;

import android.animation.Animator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.log.FileLog;
import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.ActionBar.ActionBarLayout;
import com.welritor.android.ui.ActionBar.ActionBarMenu;
import com.welritor.android.ui.ActionBar.ActionBarMenuItem;
import com.welritor.android.ui.ActionBar.BackDrawable;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.ui.Components.materialedittext.MaterialEditText;
import com.welritor.rhealth.library.AppResources;
import com.welritor.rhealth.library.session.ThemeColors;
import com.welritor.rhealth.library.ui.adapter.DropdownAdapter.DropdownItem;
import com.welritor.rhealth.library.ui.base.StepItems.NumberStepItem;
import com.welritor.rhealth.library.ui.base.StepItems.SpinnerStepItem;
import com.welritor.rhealth.library.ui.base.StepItems.StepItem;
import com.welritor.rhealth.library.ui.base.StepItems.TextStepItem;
import com.welritor.rhealth.library.ui.cell.InputCell;
import com.welritor.rhealth.library.ui.cell.InputSpinnerCell;
import com.welritor.rhealth.library.util.NumberValidator;

import java.util.ArrayList;
import java.util.List;

public abstract class StepByStepInputActivity<V extends BaseStepPanel> extends DarkActionBarActivity {
    /**
     * Menu built in onCreate; subclasses may add items, and the ids of those items reach
     * onCustomAction.
     */
    protected ActionBarMenu actionMenu;
    /**
     * Done item with id 0; showStep shows or hides it according to each page's needNextButton.
     */
    private ActionBarMenuItem nextButton;
    /**
     * Step pages keyed by step id (0 text, 1 choice, 3 number); the initial panel is kept apart in
     * currentPanel.
     */
    private final SparseArray<BaseStepPanel> stepViews = new SparseArray<>();
    private FrameLayout contentFrame;
    /**
     * Id of the visible page; -1 means the initial panel, which is also the value before and right
     * after setupSteps.
     */
    private int currentIndex = -1;

    /**
     * Initial panel from createInitialPanel; it is the page at index -1 and the target of each
     * built-in page's submitValue and Back.
     */
    protected V currentPanel;

    // Flattens the bundle into preferences; nested bundles use their key as prefix
    private void saveBundle(Bundle bundle, SharedPreferences.Editor editor, String prefix) {
        // Example with prefix null: {currentViewNum=3, form={name=a}} becomes int currentViewNum=3
        // and string form_|_name=a. Values of other types, such as booleans, are skipped, and a
        // bundle nested two levels deep is prefixed only with its own key.
        for (String key : bundle.keySet()) {
            Object obj = bundle.get(key);
            if (obj instanceof String) {
                if (prefix != null) {
                    editor.putString(prefix + "_|_" + key, (String) obj);
                } else {
                    editor.putString(key, (String) obj);
                }
            } else if (obj instanceof Integer) {
                if (prefix != null) {
                    editor.putInt(prefix + "_|_" + key, ((Integer) obj).intValue());
                } else {
                    editor.putInt(key, ((Integer) obj).intValue());
                }
            } else if (obj instanceof Bundle) {
                saveBundle((Bundle) obj, editor, key);
            }
        }
    }

    /**
     * Called by setupSteps each time it runs; the returned panel becomes the page at index -1.
     */
    protected abstract V createInitialPanel();

    /**
     * Step ids match the StepItem.getType codes (TextStepItem 0, SpinnerStepItem 1, NumberStepItem
     * 3); any other id yields null.
     */
    protected final BaseStepPanel createStepView(int index) {
        BaseStepPanel panel = null;
        if (index == 0) {
            panel = new TextInputStep(this);
        } else if (index == 1) {
            panel = new SpinnerInputStep(this);
        } else if (index == 3) {
            panel = new NumberInputStep(this);
        }
        return panel;
    }

    /**
     * back1 picks the slide direction: true brings the new page in from the left, as when a page
     * returns to the initial panel. Both paths update currentIndex before onStepChanged and bind
     * the item before reading the header, because getHeaderName reads the bound item.
     */
    public void showStep(final int id, boolean animated, Bundle bundle, StepItem stepItem, final boolean back1) {
        // The animated path runs only on API levels above 13; otherwise the swap is instant.
        if (animated && Build.VERSION.SDK_INT > 13) {
            // Both panels are looked up before currentIndex changes, so previous is still the page
            // being left.
            final BaseStepPanel previous = getStepView(this.currentIndex);
            final BaseStepPanel next = getStepView(id);
            this.currentIndex = id;
            ActionBar actionBar = getMyActionBar();
            actionBar.setBackButtonDrawable(next.needBackButton() ? new BackDrawable(false) : null);
            onStepChanged(this.currentIndex);
            next.bindItem(bundle, stepItem);
            setActionBarTitle(actionBar, next.getHeaderName());
            actionBar.setBackgroundColor(ThemeColors.textColor);
            this.nextButton.setVisibility(next.needNextButton() ? View.VISIBLE : View.GONE);
            next.onShow();
            // Example with a 1080 px wide display and back1 true: next starts at x = -1080 and
            // slides to 0 while previous slides to +1080; with back1 false the signs flip.
            next.setX(back1 ? (float) (-AndroidUtilities.displaySize.x) : (float) AndroidUtilities.displaySize.x);
            previous.animate().setInterpolator(new AccelerateDecelerateInterpolator()).setListener(new Animator.AnimatorListener() {
                public void onAnimationCancel(Animator animation) {
                }

                // Once off screen, the old page is hidden and its x reset, so a later instant show
                // places it at the origin.
                public void onAnimationEnd(Animator animation) {
                    previous.setVisibility(View.GONE);
                    previous.setX(0.0f);
                }

                public void onAnimationRepeat(Animator animation) {
                }

                public void onAnimationStart(Animator animation) {
                }
            }).setDuration(300).translationX(back1 ? (float) AndroidUtilities.displaySize.x : (float) (-AndroidUtilities.displaySize.x)).start();
            next.animate().setInterpolator(new AccelerateDecelerateInterpolator()).setListener(new Animator.AnimatorListener() {
                public void onAnimationCancel(Animator animation) {
                }

                public void onAnimationEnd(Animator animation) {
                }

                public void onAnimationRepeat(Animator animation) {
                }

                // next becomes visible only when its slide begins, from the off-screen x set
                // above.
                public void onAnimationStart(Animator animation) {
                    next.setVisibility(View.VISIBLE);
                }
            }).setDuration(300).translationX(0.0f).start();
        } else {
            BaseStepPanel stepPanel = getStepView(id);
            ActionBar actionBar = getMyActionBar();
            actionBar.setBackButtonDrawable(stepPanel.needBackButton() ? new BackDrawable(false) : null);
            actionBar.setBackgroundColor(ThemeColors.textColor);
            // The old page is found through the old currentIndex, so this must run before
            // currentIndex is reassigned.
            getStepView(this.currentIndex).setVisibility(View.GONE);
            this.currentIndex = id;
            onStepChanged(this.currentIndex);
            stepPanel.bindItem(bundle, stepItem);
            stepPanel.setVisibility(View.VISIBLE);
            setActionBarTitle(actionBar, stepPanel.getHeaderName());
            this.nextButton.setVisibility(stepPanel.needNextButton() ? View.VISIBLE : View.GONE);
            stepPanel.onShow();
        }
    }

    /**
     * Persists a snapshot to the step_by_step preferences file; the file is cleared first, so only
     * the latest snapshot remains, and any exception is logged and swallowed.
     */
    public void saveState(Bundle outState) {
        try {
            Bundle bundle = new Bundle();
            bundle.putInt("currentViewNum", this.currentIndex);
            getStepView(this.currentIndex).saveStateParams(bundle);
            // The current page always contributes; the initial panel is added separately only when
            // another page is showing, so it is not asked twice.
            if (this.currentIndex != -1) {
                getStepView(-1).saveStateParams(bundle);
            }
            SharedPreferences.Editor editor = getSharedPreferences("step_by_step", 0).edit();
            editor.clear();
            saveBundle(bundle, editor, null);
            // commit writes synchronously, so the snapshot is stored by the time this returns.
            editor.commit();
        } catch (Exception e) {
            FileLog.e("sampleco", e);
        }
    }

    public void showMessage(String title, String message) {
        // A null message shows nothing; the dialog's single button has no listener, so it only
        // dismisses.
        if (message != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setPositiveButton("确定", null);
            showDialog(builder.create());
        }
    }

    /**
     * Clears earlier pages and views, so it can run again with a new id list; a duplicate id
     * replaces the earlier entry in the SparseArray, leaving one page per id.
     */
    protected final void setupSteps(int[] stepIds) {
        this.stepViews.clear();
        this.contentFrame.removeAllViews();

        currentPanel = createInitialPanel();
        currentPanel.setVisibility(View.GONE);
        // Added first, so it sits below the step panels in the frame. 51 means top-left gravity.
        contentFrame.addView(currentPanel, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, 51));

        for (int stepId : stepIds) {
            this.stepViews.put(stepId, createStepView(stepId));
        }
        int count = this.stepViews == null ? 0 : this.stepViews.size();
        // SparseArray iterates in ascending key order, so pages are stacked in id order above the
        // initial panel, all hidden at first.
        for (int a = 0; a < count; a++) {
            StepByStepActivity.StepView view = this.stepViews.valueAt(a);
            view.setVisibility(View.GONE);
            this.contentFrame.addView(view);
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
            // -1 is MATCH_PARENT, so each page fills the frame, with the same gravity as the
            // initial panel.
            layoutParams.width = -1;
            layoutParams.height = -1;
            layoutParams.gravity = 51;
            view.setLayoutParams(layoutParams);
        }

        ActionBar actionBar = getMyActionBar();
        actionBar.setBackButtonDrawable(currentPanel.needBackButton() ? new BackDrawable(false) : null);
        actionBar.setTitle(currentPanel.getHeaderName());

        // An instant showStep(-1) hides and then shows the same initial panel, leaving it the only
        // visible page, with the action bar set from it.
        this.currentIndex = -1;
        showStep(this.currentIndex, false, null, null, false);
    }

    /**
     * Hook run just before finish() when Back leaves the flow.
     */
    public void onStepsFinished() {

    }

    /**
     * Receives action bar item ids other than back (-1) and, once the second listener is set, done
     * (0).
     */
    protected void onCustomAction(int id) {

    }

    /**
     * Called with the new id after currentIndex is updated and before the page is bound.
     */
    protected void onStepChanged(int stepId) {

    }

    // -1 stands for the initial panel
    protected BaseStepPanel getStepView(int requestStep) {
        // An id that setupSteps did not register gives null from the SparseArray.
        return requestStep == -1 ? currentPanel : stepViews.get(requestStep);
    }

    public void onBackPressed() {
        // Three outcomes: on the initial panel the activity finishes; if the current page reports
        // canFinish, each step page gets onDestroyActivity and the activity finishes; otherwise
        // the page handles Back itself, and the three built-in pages slide back to the initial
        // panel.
        boolean finish = false;
        if (this.currentIndex == -1) {
            finish = true;
        } else if (getStepView(this.currentIndex).canFinish()) {
            finish = true;
            int count = stepViews.size();
            for (int a = 0; a < count; a++) {
                stepViews.valueAt(a).onDestroyActivity();
            }
        } else {
            getStepView(this.currentIndex).onBackPressed();
        }
        if (finish) {
            onStepsFinished();
            finish();
        }
    }

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        ActionBarLayout.LinearLayoutContainer containerView = new ActionBarLayout.LinearLayoutContainer(this);
        ActionBar actionBar = new ActionBar(this);
        containerView.addView(actionBar);

        contentFrame = new FrameLayout(this);
        containerView.addView(contentFrame, LayoutHelper.createLinear(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        setContentView(containerView, actionBar);
        setActionBarTitle(actionBar, getString(AppResources.Strings.app_name));
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            public void onItemClick(int id) {
                if (id == -1) {
                    onBackPressed();
                } else {
                    onCustomAction(id);
                }
            }
        });

        setContentView(containerView, actionBar);
        setActionBarTitle(actionBar, getString(AppResources.Strings.app_name));
        actionMenu = actionBar.createMenu();
        // The done item gets id 0, the id the listener below routes to the visible page's
        // onNextPressed.
        nextButton = actionMenu.addItem(0, AppResources.Drawables.ic_done);
        // Besides back (-1) and custom ids, this listener sends id 0 to
        // getStepView(currentIndex).onNextPressed.
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            public void onItemClick(int id) {
                if (id == -1) {
                    onBackPressed();
                } else if (id == 0) {
                    getStepView(currentIndex).onNextPressed();
                } else {
                    onCustomAction(id);
                }
            }
        });
    }

    public void onDestroy() {
        super.onDestroy();
        // The initial panel is released too; step entries are null-checked because createStepView
        // returns null for unknown ids.
        if (currentPanel != null) {
            currentPanel.onDestroyActivity();
        }
        for (int a = 0, count = stepViews.size(); a < count; a++) {
            if (stepViews.valueAt(a) != null) {
                stepViews.valueAt(a).onDestroyActivity();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Runs after the superclass has saved its own state.
        saveState(outState);
    }

    /**
     * Number page: checks length and decimal format, then stores the entry joined with the chosen
     * unit label.
     */
    public class NumberInputStep extends BaseStepPanel<NumberStepItem> {

        /**
         * Rebuilt from the UNIT list whenever the params carry one.
         */
        private List<DropdownItem> unitList = new ArrayList<>();

        private InputCell inputCell;

        public NumberInputStep(Context context) {
            super(context);

            inputCell = new InputCell(context);
            inputCell.setEnableEdit(true);
            inputCell.setInputType(InputType.TYPE_CLASS_NUMBER);

            addView(inputCell, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 16, 32, 16, 8));

            MaterialEditText editText = inputCell.getInputView();
            editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
            editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24.0f);
            // The keyboard Done action submits the same way as the action bar done item.
            editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        onNextPressed();
                        return true;
                    }
                    return false;
                }
            });
        }

        @Override
        protected void submitValue(Bundle args) {
            // Returns to the initial panel with a back-direction slide and hands it the KEY/VALUE
            // bundle as params, with no step item.
            showStep(-1, true, args, null, true);
        }

        @Override
        public void restoreStateParams(Bundle bundle) {

        }

        @Override
        public void saveStateParams(Bundle bundle) {

        }

        @Override
        public void bindItem(Bundle params, StepItem newItem) {
            super.bindItem(params, newItem);
            inputCell.setMultiline(item.multiLine);
            // The hint is built from the item lengths; MIN 6 and MAX 11 give a hint showing 6-11.
            inputCell.setValueHint("请输入" + newItem.minLength + "-" + newItem.maxLength + "位数字");
            MaterialEditText editText = inputCell.getInputView();
            editText.setMaxCharacters(newItem.maxLength);
            editText.setMinCharacters(newItem.minLength);
            if (params != null) {
                // Example: UNIT [kg, lb] becomes items with ids 0 and 1 and labels kg and lb, with
                // index 0 preselected; a null list leaves the selector empty.
                if (params.containsKey("UNIT")) {
                    unitList.clear();
                    ArrayList<String> units = params.getStringArrayList("UNIT");
                    if (units != null) {
                        for (int i = 0; i < units.size(); i++) {
                            unitList.add(new DropdownItem("" + i, units.get(i)));
                        }
                    }
                    inputCell.setItems(unitList, 0);
                }
                // A prior VALUE is restored with the cursor after its last character.
                if (params.containsKey("VALUE")) {
                    String text = params.getString("VALUE", "");
                    editText.setText(text);
                    editText.setSelection(text.length());
                }
            }
        }

        @Override
        public String getHeaderName() {
            return item.name;
        }

        @Override
        public boolean needBackButton() {
            return true;
        }

        @Override
        public boolean needNextButton() {
            return true;
        }

        @Override
        public void onBackPressed() {
            AndroidUtilities.hideKeyboard(inputCell);
            showStep(-1, true, null, null, true);
        }

        @Override
        public void onDestroyActivity() {

        }

        /**
         * Checks run in order, length then decimal format, and each failure shows a message and
         * keeps the page open. An entry of 72 with unit kg is stored as 72 / kg and sent under the
         * item's key.
         */
        @Override
        public void onNextPressed() {
            String text = inputCell.getValue();
            MaterialEditText editText = inputCell.getInputView();
            if (text.length() > editText.getMaxCharacters() || text.length() < editText.getMinCharacters()) {
                showMessage("操作提示", "请输入规定范围内的数字长度");
                return;
            }
            if (!NumberValidator.isDecimal(text)) {
                showMessage("操作提示", "请输入正确的数字");
                return;
            }
            item.setValue(text + " / " + inputCell.getUnit().label);
            Bundle args = new Bundle();
            args.putString("KEY", item.key);
            args.putString("VALUE", item.value);
            submitValue(args);
            // The keyboard is hidden after the slide back has started.
            AndroidUtilities.hideKeyboard(inputCell);
        }

        @Override
        public void onShow() {

        }
    }

    /**
     * Choice page listing the male and female strings with ids 0 and 1, the first preselected.
     */
    public class SpinnerInputStep extends BaseStepPanel<SpinnerStepItem> {
        private InputSpinnerCell spinner;

        public SpinnerInputStep(Context context) {
            super(context);

            spinner = new InputSpinnerCell(context);
            spinner.setNeedDivider(false);
            spinner.setEnableEdit(true);

            List<DropdownItem> unitList = new ArrayList<>();
            unitList.add(new DropdownItem("0", StepByStepInputActivity.this.getString(AppResources.Strings.male)));
            unitList.add(new DropdownItem("1", StepByStepInputActivity.this.getString(AppResources.Strings.female)));
            spinner.setItems(unitList, 0);

            addView(spinner, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 16, 32, 16, 8));
        }

        @Override
        protected void submitValue(Bundle args) {
            showStep(-1, true, args, null, true);
        }

        @Override
        public void restoreStateParams(Bundle bundle) {

        }

        @Override
        public void saveStateParams(Bundle bundle) {

        }

        @Override
        public void bindItem(Bundle params, StepItem newItem) {
            super.bindItem(params, newItem);
        }

        @Override
        public String getHeaderName() {
            return item.name;
        }

        @Override
        public boolean needBackButton() {
            return true;
        }

        @Override
        public boolean needNextButton() {
            return true;
        }

        @Override
        public void onBackPressed() {
            showStep(-1, true, null, null, true);
        }

        @Override
        public void onDestroyActivity() {

        }

        @Override
        public void onNextPressed() {
            // Stores the label of the selected entry, not its id.
            item.setValue(spinner.getValue().label.toString());
            Bundle args = new Bundle();
            args.putString("KEY", item.key);
            args.putString("VALUE", item.value);
            submitValue(args);
        }

        @Override
        public void onShow() {

        }
    }

    /**
     * Free-text page with one line and a 24 dip font until bindItem applies the item's multi-line
     * flag.
     */
    public class TextInputStep extends BaseStepPanel<TextStepItem> {
        private com.rengwuxian.materialedittext.MaterialEditText textInput;

        public TextInputStep(Context context) {
            super(context);

            textInput = new com.rengwuxian.materialedittext.MaterialEditText(context);
            textInput.setBaseColor(-14606047);
            textInput.setPrimaryColor(getResources().getColor(AppResources.ColorResources.theme_primary_text));
            textInput.setFloatingLabel(com.rengwuxian.materialedittext.MaterialEditText.FLOATING_LABEL_NONE);
            textInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
            textInput.setMaxLines(1);
            textInput.setSingleLine(true);
            textInput.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            addView(textInput, LayoutHelper.createLinear(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT, 16, 32, 16, 8));
            textInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
            textInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        onNextPressed();
                        return true;
                    }
                    return false;
                }
            });
        }

        @Override
        protected void submitValue(Bundle args) {
            showStep(-1, true, args, null, true);
        }

        @Override
        public void restoreStateParams(Bundle bundle) {

        }

        @Override
        public void saveStateParams(Bundle bundle) {

        }

        @Override
        public void bindItem(Bundle params, StepItem newItem) {
            super.bindItem(params, newItem);
            // The page is reused across items, so the line mode is set again on every bind:
            // multi-line items lift the single-line limit and others are held to one line.
            if (item.multiLine) {
                textInput.setMaxLines(0);
                textInput.setSingleLine(false);
            } else {
                textInput.setMaxLines(1);
                textInput.setSingleLine(true);
            }
            textInput.setMaxCharacters(newItem.maxLength);
            textInput.setMinCharacters(newItem.minLength);
            // MIN 2 and MAX 20 show 2-20 in the hint.
            textInput.setHint("请输入" + newItem.minLength + "-" + newItem.maxLength + "个字符");
            // A prior VALUE is restored with the cursor placed after it.
            if (params != null && params.containsKey("VALUE")) {
                String value = params.getString("VALUE", "");
                textInput.setText(value);
                textInput.setSelection(value.length());
            }
        }

        @Override
        public String getHeaderName() {
            return item.name;
        }

        @Override
        public boolean needBackButton() {
            return true;
        }

        @Override
        public boolean needNextButton() {
            return true;
        }

        @Override
        public void onBackPressed() {
            // The keyboard is hidden before sliding back to the initial panel.
            AndroidUtilities.hideKeyboard(textInput);
            showStep(-1, true, null, null, true);
        }

        @Override
        public void onDestroyActivity() {

        }

        @Override
        public void onNextPressed() {
            String text = textInput.getText().toString();
            // Bounds come from the item's MIN and MAX, applied in bindItem; a failure shows a
            // message and keeps the page open.
            if (text.length() > textInput.getMaxCharacters() || text.length() < textInput.getMinCharacters()) {
                showMessage("操作提示", "请输入规定范围内的内容长度");
                return;
            }
            item.setValue(text);
            Bundle args = new Bundle();
            args.putString("KEY", item.key);
            args.putString("VALUE", item.value);
            submitValue(args);
            AndroidUtilities.hideKeyboard(textInput);
        }

        @Override
        public void onShow() {

        }
    }
}
