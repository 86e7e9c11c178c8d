/*
 * Manages one tracked dialog at a time, a single blocking progress dialog, and action bar setup
 * for subclasses. showDialog dismisses any current dialog before showing the new one and calls
 * onDialogDismissed whenever a tracked dialog closes. setContentWithActionBar stores the bar for
 * getAppActionBar and styles it through initActionBar, which subclasses may override.
 */
package com.welritor.rhealth.ui.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.welritor.android.log.FileLog;
import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.rhealth.R;

public class BaseActivity extends AppCompatActivity {

    private ActionBar actionBar;
    private ProgressDialog progressDialog;
    private Dialog currentDialog = null;

    public Dialog showDialog(Dialog dialog) {
        if (dialog == null) {
            return null;
        }
        try {
            // The old dialog is dismissed first, so at most one tracked dialog is shown at a time;
            // a failing dismiss is logged and the new dialog is still shown.
            if (currentDialog != null) {
                currentDialog.dismiss();
                currentDialog = null;
            }
        } catch (Exception e) {
            FileLog.e(getPackageName(), e);
        }
        try {
            currentDialog = dialog;
            // Forces cancel-on-outside-touch and replaces any dismiss listener the caller set on
            // the dialog.
            currentDialog.setCanceledOnTouchOutside(true);
            currentDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // The check stops a late dismiss of an earlier dialog from clearing the dialog
                    // that replaced it; the hook runs in either case.
                    if (currentDialog == dialog) {
                        currentDialog = null;
                    }
                    onDialogDismissed();
                }
            });
            currentDialog.show();
            // Returns the same instance it was given; it returns null for null input or when show
            // throws.
            return currentDialog;
        } catch (Exception e) {
            FileLog.e(getPackageName(), e);
        }
        return null;
    }

    protected ActionBar getAppActionBar() {
        return actionBar;
    }

    protected void setContentWithActionBar(View view, ActionBar actionBar) {
        setContentView(view);
        if (actionBar != null) {
            this.actionBar = actionBar;
            initActionBar(this.actionBar);
        } else {
            // Passing null clears any bar stored by an earlier call, so getAppActionBar then
            // returns null.
            this.actionBar = null;
        }
    }

    protected void initActionBar(ActionBar actionBar) {
        actionBar.setBackgroundResource(R.color.theme_primary);
        actionBar.setItemsBackground(R.drawable.bar_selector);
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
    }

    public void showProgress(String message) {

        // Does nothing while a dialog exists, so showProgress("A") then showProgress("B") keeps
        // showing "A".
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(message);
            progressDialog.setCanceledOnTouchOutside(false);
            // Not cancelable by touch or back, so only hideProgress removes it.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    public void hideProgress() {

        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                FileLog.e(getPackageName(), e);
            }

            // Cleared even when dismiss throws, so the next showProgress builds a fresh dialog.
            progressDialog = null;
        }
    }

    protected void onDialogDismissed() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
