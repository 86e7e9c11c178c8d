/*
 * Shows short messages in a centred toast whose view is a cell with grey, wrapping text on a state
 * background. The static toast methods build a fresh ToastCell for each call and give it to a new
 * Toast as its custom view.
 */
package com.welritor.rhealth.library.ui.components;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.rhealth.library.AppResources;

public class ToastCell extends LinearLayout {
    private TextView textView;

    public ToastCell(Context context) {
        super(context);

        setOrientation(LinearLayout.HORIZONTAL);
        setBackgroundResource(AppResources.Drawables.toast_cell_states);

        textView = new TextView(context);
        textView.setTextColor(0xff8a8a8a);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        textView.setSingleLine(false);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        addView(textView, LayoutHelper.createLinear(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER, 16, 8, 16, 8));
    }

    public void setText(CharSequence text) {
        textView.setText(text);
    }

    /**
     * Uses Toast.LENGTH_SHORT.
     */
    public static void toast(final Context context, CharSequence text) {
        toast(context, text, Toast.LENGTH_SHORT);
    }

    /**
     * Null or empty text shows nothing. duration goes straight to Toast, e.g. Toast.LENGTH_LONG.
     */
    public static void toast(Context context, CharSequence text, int duration) {
        if (!TextUtils.isEmpty(text)) {
            ToastCell cell = new ToastCell(context);
            cell.setText(text);
            Toast toast = new Toast(context);
            // Centres the toast on screen with no offset, instead of the default position.
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.setDuration(duration);
            toast.setView(cell);
            toast.show();
        }
    }
}
