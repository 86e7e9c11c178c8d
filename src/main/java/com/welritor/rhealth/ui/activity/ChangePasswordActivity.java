package com.welritor.rhealth.ui.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.ActionBar.ActionBarLayout;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.ui.base.BaseActionBarActivity;
import com.welritor.rhealth.R;
import com.welritor.rhealth.device.NotificationCenter2;
import com.welritor.rhealth.ui.fragment.ChangePasswordFragment;

/**
 * Hosts ChangePasswordFragment; the action bar's done item asks the fragment to submit.
 */
public class ChangePasswordActivity extends BaseActionBarActivity {

    // A fixed id, so the fragment finds its container again when the activity is recreated.
    private static final int FRAGMENT_CONTAINER_ID = 0x00ca0001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBarLayout.LinearLayoutContainer container = new ActionBarLayout.LinearLayoutContainer(this);
        container.setBackgroundColor(Color.WHITE);
        ActionBar actionBar = new ActionBar(this);
        container.addView(actionBar);
        setContentView(container, actionBar);
        actionBar.setTitle("修改密码");
        actionBar.createMenu().addItem(1, R.drawable.ic_done);
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                super.onItemClick(id);
                if (id == -1) {
                    finish();
                } else if (id == 1) {
                    // The fragment submits when args[0] is its pending tag, which it never sets,
                    // so null is posted.
                    NotificationCenter2.getInstance().postNotificationName(NotificationCenter2.submitChangePassword, (Object) null);
                }
            }
        });

        FrameLayout content = new FrameLayout(this);
        content.setId(FRAGMENT_CONTAINER_ID);
        container.addView(content, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(FRAGMENT_CONTAINER_ID, new ChangePasswordFragment()).commit();
        }
    }
}
