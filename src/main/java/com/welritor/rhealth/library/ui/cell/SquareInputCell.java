/*
 * A row of single-digit boxes, such as a code entry, that treats all the boxes as one string.
 * setCount must run first: it creates the boxes and attaches a text watcher and a delete listener
 * to each one. When a box receives a second character, distributeInput moves the extra character
 * into the next box and pushes later characters along. A delete press in a box removes that box's
 * character and shifts later ones back. Both paths first read the first character of every box
 * into the shared texts array, change that array, and then write it back to the boxes.
 */
package com.welritor.rhealth.library.ui.cell;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.rx.RxObservable;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.rhealth.library.AppResources;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class SquareInputCell extends LinearLayout {

    private List<SquareEditText> editTexts = new ArrayList<>();
    private int count = 0;
    /**
     * Parallel to editTexts, with one entry per box, and empty until setCount sets its size.
     */
    private CharSequence[] texts = new CharSequence[count];

    public SquareInputCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupLayout(context);
    }

    public SquareInputCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupLayout(context);
    }

    /**
     * read the first character of every box into texts
     */
    private void readTextsFromViews() {
        // The loop is bounded by texts.length and indexes editTexts, so both must have at least
        // count entries.
        for (int i = 0; i < texts.length; i++) {
            Editable inPutChars = editTexts.get(i).getText();

            // no extra characters
            texts[i] = inPutChars.length() == 0 ? "" : String.valueOf(inPutChars.charAt(0));
        }
    }

    /**
     * remove the character at start and shift the following ones back
     *
     * @param start index of the box where delete was pressed
     */
    private void removeCharAt(final int start) {
        // Text is read and shifted right away on the calling (main) thread, and the result is
        // written back to the views on the main thread.
        RxObservable.just(null)
                .observeOn(Schedulers.immediate())
                .doOnNext(new Action1<Object>() {
                    @Override
                    public void call(Object ignored) {
                        readTextsFromViews();
                        // shift forward
                        for (int i = start; i < count; i++) {
                            if (i < count - 1) {
                                texts[i] = texts[i + 1];
                            } else {
                                texts[i] = "";
                            }
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object ignored) {
                        // Each box is given at most one character here, so the text watcher, which
                        // acts only above one character, does not start a new redistribution.
                        for (int i = start; i < count; i++) {
                            editTexts.get(i).setText(texts[i]);
                        }

                        // move focus to the end of the previous box
                        if (start > 0) {
                            SquareEditText fromView = editTexts.get(start - 1);
                            fromView.requestFocus();
                            fromView.setSelection(fromView.getText().length());
                        }

                    }
                });
    }

    private void spillForward(int start, CharSequence charSequence) {
        // Each step puts the incoming character into the next box and carries that box's old
        // character forward. It stops at an empty box or at the last box, where the carried
        // character is dropped. Example: "1","2","","" with 5 spilled from box 0 gives
        // "1","5","2","".
        if (start < count - 1) {
            CharSequence tmp = texts[start + 1];
            texts[start + 1] = charSequence;
            if (!TextUtils.isEmpty(tmp)) {
                spillForward(start + 1, tmp);
            }
        }
    }

    private void setupLayout(Context context) {
        setOrientation(HORIZONTAL);
        setPadding(AndroidUtilities.dp(8), AndroidUtilities.dp(8), 0, AndroidUtilities.dp(8));
    }

    // handle long input here
    private void distributeInput(final CharSequence charSequence, final int start) {
        RxObservable.just(null)
                .observeOn(Schedulers.immediate())
                .doOnNext(new Action1<Object>() {
                    @Override
                    public void call(Object ignored) {
                        readTextsFromViews();

                        // handle last enter text, spill forward
                        spillForward(start, String.valueOf(charSequence.charAt(1)));
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object ignored) {

                        SquareEditText fromView = editTexts.get(start);
                        // The cursor position is read before setText below replaces the box's
                        // text.
                        int position = fromView.getSelectionStart();

                        // set after calculate
                        for (int i = start; i < count; i++) {
                            editTexts.get(i).setText(texts[i]);
                        }

                        // stay focus inside next view
                        if (start < count - 1) {
                            SquareEditText toView = editTexts.get(start + 1);
                            // A cursor past position 1 means the user typed after the existing
                            // digit, so focus follows the new digit into the next box. Otherwise
                            // focus stays in the current box.
                            if (position > 1) {
                                toView.requestFocus();
                                toView.setSelection(toView.getText().length());
                            }
                        } else {
                            // In the last box nothing was spilled, so focus returns to the end of
                            // the same box.
                            fromView.requestFocus();
                            fromView.setSelection(fromView.getText().length());
                        }
                    }
                });
    }

    private CharSequence[] getTextArray() {
        readTextsFromViews();
        return texts;
    }

    /**
     * Empty boxes add nothing, so gaps close up. For example, boxes "1","","3" give "13".
     */
    public String getText() {
        readTextsFromViews();
        StringBuilder string = new StringBuilder();
        for (CharSequence c : texts) {
            string.append(c);
        }
        return string.toString();
    }

    public void setCount(int count) {
        this.count = count;
        // Every box is number-only, centred, 32 dp square, and uses the Next action on the
        // keyboard.
        texts = new CharSequence[count];

        for (int i = 0; i < count; i++) {
            SquareEditText view = new SquareEditText(getContext());
            view.setBackgroundResource(AppResources.Drawables.square_input_selector);
            view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            view.setInputType(InputType.TYPE_CLASS_NUMBER);
            view.setGravity(Gravity.CENTER);
            view.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            addView(view, LayoutHelper.createLinear(32, 32, Gravity.CENTER, 0, 0, 8, 0));
            editTexts.add(view);
        }

        int i = 0;
        int size = editTexts.size();
        for (; i < size; i++) {
            final SquareEditText view = editTexts.get(i);
            // Each listener captures its own box index, which removeCharAt and distributeInput use
            // as their start.
            final int position = i;
            view.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // More than one character means the box already held a digit when another
                    // arrived, and only that case needs redistributing.
                    if (s.length() > 1) {
                        distributeInput(s, position);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            view.setDelKeyEventListener(new SquareEditText.DelKeyListener() {
                @Override
                public void onDelKeyPressed() {
                    removeCharAt(position);
                }
            });
        }
    }
}
