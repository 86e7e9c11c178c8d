/*
 * Builds an ID-number entry screen entirely in code as one vertical column: an action bar, a
 * label, an 18-cell text grid, a hint and a confirm button. The window pans for the soft keyboard
 * instead of resizing. A confirm tap is passed to clickCallback when one is set. Item id -1 in the
 * action bar closes the activity.
 */
package com.welritor.rhealth.library.ui.activity;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.jungly.gridpasswordview.GridPasswordView;
import com.jungly.gridpasswordview.PasswordType;
import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.ActionBar.ActionBarLayout;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.rhealth.library.AppResources;
import com.welritor.rhealth.library.ui.base.DarkActionBarActivity;

public class NumInputBaseActivity extends DarkActionBarActivity {

    private ActionBar actionBar;
    private TextView idLabel;
    private GridPasswordView passwordView;
    private TextView hintView;
    private TextView confirmButton;
    /**
     * While this is null, confirm taps do nothing.
     */
    private ClickCallback clickCallback = null;

    private void buildLayout() {
        ActionBarLayout.LinearLayoutContainer contentView = new ActionBarLayout.LinearLayoutContainer(this);
        actionBar = new ActionBar(this);
        // The action bar is then added as the first child, so it sits above every other view in
        // the column.
        setContentView(contentView, actionBar);

        contentView.addView(actionBar);
        // Opaque light grey background for the whole column.
        contentView.setBackgroundColor(0xfff0f0f0);

        //设置ActionBar
        actionBar.setTitle("输入身份证号");
        // Only item id -1 is handled, and it finishes the activity. Every id still reaches
        // super.onItemClick first.
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                super.onItemClick(id);
                switch (id) {
                    case -1: {
                        finish();
                        break;
                    }
                }
            }
        });

        //身份证提示
        idLabel = new TextView(this);
        idLabel.setText("身份证号：");
        idLabel.setTextColor(getResources().getColor(AppResources.color.text_primary));
        idLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        contentView.addView(idLabel, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 16, 24, 16, 8));

        //身份证输入框
        passwordView = new GridPasswordView(this, 18);
        passwordView.setPasswordType(PasswordType.TEXT);
        passwordView.setPasswordVisibility(true);
        // The large_layout resource flag gives a box 40 high. Otherwise it is 30.
        int inputBoxHeight = getResources().getBoolean(AppResources.bool.large_layout) ? 40 : 30;
        contentView.addView(passwordView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, inputBoxHeight, 16, 0, 16, 16));

        hintView = new TextView(this);
        hintView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0f);
        hintView.setTextColor(getResources().getColor(AppResources.color.md_grey_600));
        hintView.setText("请输入您的身份证号");
        // Weight 1.0 makes the hint take all leftover height, which pushes the confirm button to
        // the bottom of the screen.
        contentView.addView(hintView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, 1.0f, 16, 0, 16, 16));

        //确定按钮
        confirmButton = new TextView(getApplicationContext());
        confirmButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18.0f);
        confirmButton.setTextColor(0xffffffff);
        confirmButton.setGravity(Gravity.CENTER);
        confirmButton.setBackgroundResource(AppResources.drawable.btn_primary);
        confirmButton.setClickable(true);
        confirmButton.setText("完成");
        contentView.addView(confirmButton, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 40, 8, 0, 8, 8));
        // Forwards the tapped view to clickCallback, checking for null on every tap.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ( clickCallback!=null ){
                    clickCallback.onClick(v);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ADJUST_PAN shifts the window so the focused grid stays visible when the keyboard opens,
        // without resizing the column.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        buildLayout();
    }

    /**
     * Receiver for confirm taps. It gets the button view that was clicked.
     */
    public interface ClickCallback {
        void onClick(View v);
    }
}
