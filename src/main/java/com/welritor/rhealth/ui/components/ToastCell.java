/*
 * Shows a short message as a toast centred on the screen, using a single-line cell with its own
 * background instead of the system toast layout. The static toast methods build a fresh cell for
 * each call, set its text and hand it to a new Toast, so messages share no state.
 */
package com.welritor.rhealth.ui.components;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.rhealth.R;

public class ToastCell extends LinearLayout {

    private TextView textView;

    public ToastCell(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setBackgroundResource(R.drawable.toast_cell_states);

        textView = new TextView(context);
        textView.setTextColor(0xff8a8a8a);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        // Together these keep the message on one line and cut long text with an ellipsis at the
        // end, which fits the fixed 36dp height set in onMeasure.
        textView.setLines(1);
        textView.setMaxLines(1);
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        addView(textView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(36), View.MeasureSpec.EXACTLY));
    }

    public static void toast(Context context, CharSequence text) {
        // Uses Toast.LENGTH_SHORT; pass Toast.LENGTH_LONG to the three-argument overload for the
        // longer duration.
        toast(context, text, Toast.LENGTH_SHORT);
    }

    public static void toast(Context context, CharSequence text, int duration) {
        // Null or empty text shows nothing and creates no view.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        ToastCell toastCell = new ToastCell(context);
        toastCell.setText(text);
        Toast toast = new Toast(context);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(duration);
        toast.setView(toastCell);
        toast.show();
    }

    public void setText(CharSequence text) {
        textView.setText(text);
    }
}
