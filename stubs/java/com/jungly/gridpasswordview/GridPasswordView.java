/*
 * Stand-in for the outside grid password view library (com.jungly.gridpasswordview), which no
 * registry serves; written from this project's callers. A row of boxes, one per character, over
 * a one-pixel EditText that takes the typing; a tap on the row opens the keyboard. Each box shows
 * its character, or a dot while the password is hidden.
 */
package com.jungly.gridpasswordview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class GridPasswordView extends LinearLayout {
    private final EditText input;
    private final TextView[] boxes;
    private boolean passwordVisible;

    public GridPasswordView(Context context, int length) {
        super(context);
        setOrientation(HORIZONTAL);
        boxes = new TextView[length];
        for (int i = 0; i < length; i++) {
            GradientDrawable border = new GradientDrawable();
            border.setColor(Color.WHITE);
            border.setStroke(Math.max(1, (int) getResources().getDisplayMetrics().density), Color.GRAY);
            boxes[i] = new TextView(context);
            boxes[i].setGravity(Gravity.CENTER);
            boxes[i].setTextColor(Color.BLACK);
            boxes[i].setBackground(border);
            addView(boxes[i], new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        input = new EditText(context);
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
        input.setCursorVisible(false);
        input.setBackground(null);
        input.setTextColor(Color.TRANSPARENT);
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                refresh();
            }
        });
        addView(input, new LayoutParams(1, LayoutParams.MATCH_PARENT));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                input.requestFocus();
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(input, 0);
            }
        });
        setPasswordType(PasswordType.NUMBER);
    }

    public void setPasswordType(PasswordType type) {
        switch (type) {
            case NUMBER:
                input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                break;
            case TEXTVISIBLE:
                input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                break;
            case TEXTWEB:
                input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD);
                break;
            default:
                input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                break;
        }
    }

    public void setPasswordVisibility(boolean visible) {
        passwordVisible = visible;
        refresh();
    }

    private void refresh() {
        CharSequence text = input.getText();
        for (int i = 0; i < boxes.length; i++) {
            boxes[i].setText(i >= text.length() ? "" : passwordVisible ? String.valueOf(text.charAt(i)) : "\u25CF");
        }
    }
}
