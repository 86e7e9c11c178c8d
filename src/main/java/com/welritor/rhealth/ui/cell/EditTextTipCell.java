/*
 * A row that pairs a numeric text field with a trailing tip label. Each change to the field,
 * whether typed or set through setEditText, passes the whole current text to the InputListener
 * when one is set.
 */
package com.welritor.rhealth.ui.cell;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.ui.Components.materialedittext.MaterialEditText;
import com.welritor.rhealth.R;

public class EditTextTipCell extends LinearLayout {

    private MaterialEditText editText;
    private TextView textView;

    private InputListener inputListener;

    public EditTextTipCell(Context context) {
        super(context);
        init(context);
    }

    public EditTextTipCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EditTextTipCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        editText = new MaterialEditText(context);
        editText.setTextSize(20);
        editText.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL);
        // Only the characters in this string are accepted: digits, the dot and the dollar sign.
        editText.setKeyListener(DigitsKeyListener.getInstance("0123456789.$"));
        editText.setMaxCharacters(5);
        // Zero width with weight 1 gives the field all the width the tip label does not use.
        addView(editText, LayoutHelper.createLinear(0, LayoutParams.WRAP_CONTENT, 1, Gravity.CENTER));

        textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        textView.setTextColor(getResources().getColor(R.color.md_grey_700));
        addView(textView, LayoutHelper.createLinear(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity
                .CENTER));


        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (inputListener != null) {
                    inputListener.input(s.toString());
                }
            }
        });
    }

    /**
     * Exposes the field itself, so callers can change settings that the setters here do not cover.
     */
    public MaterialEditText getEditText() {
        return editText;
    }

    public void setEditText(String input) {
        editText.setText(input);
    }

    /**
     * A disabled field still shows its text but takes no input.
     */
    public void setEditable(boolean editable) {
        editText.setEnabled(editable);
    }

    public void setInputListener(InputListener inputListener) {
        this.inputListener = inputListener;
    }

    public void setText(String text) {
        textView.setText(text);
    }


    /**
     * Callback for the field's contents; input gets the full text after each change.
     */
    public interface InputListener {

        void input(String text);
    }
}
