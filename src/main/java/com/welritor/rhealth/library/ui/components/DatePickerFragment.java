/*
 * Wraps a DatePicker in an alert dialog whose only button has no listener of its own, so pressing
 * it just dismisses the dialog.
 */
package com.welritor.rhealth.library.ui.components;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

/**
 * A dialog holding a DatePicker that starts on today.
 */
public class DatePickerFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Each call builds a new DatePicker, which opens on today.
        return new AlertDialog.Builder(getActivity())
                .setView(new DatePicker(getActivity()))
                .setPositiveButton("完成", null)
                .create();
    }
}
