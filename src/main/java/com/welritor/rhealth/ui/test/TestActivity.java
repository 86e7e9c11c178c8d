/*
 * Scratch screen that stacks an action bar, an inline DatePicker, a button and a thin gradient bar
 * in one vertical layout. The button opens a DatePickerFragment dialog. A single fragment instance
 * is created up front and reused on every click. The action bar's item handler closes the screen
 * for id -1.
 */
package com.welritor.rhealth.ui.test;

import android.app.FragmentManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.ActionBar.ActionBarLayout;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.ui.base.BaseActionBarActivity;
import com.welritor.rhealth.R;
import com.welritor.rhealth.library.ui.components.DatePicker;
import com.welritor.rhealth.library.ui.components.DatePickerFragment;

public class TestActivity extends BaseActionBarActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ActionBarLayout.LinearLayoutContainer layout = new ActionBarLayout.LinearLayoutContainer(this);
        ActionBar bar = new ActionBar(this);
        bar.setTitle("test");
        layout.addView(bar);
        layout.setBackgroundColor(0xFFF0F0F0);
        setContentView(layout, bar);
        bar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {

            @Override
            public void onItemClick(int id) {
                super.onItemClick(id);
                // Only id -1 closes the screen; any other item is left to the base handler called
                // above.
                if (id == -1) {
                    finish();
                }
            }
        });
        final DatePicker datePicker = new DatePicker(this);
        layout.addView(datePicker, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT));
        Button button = new Button(this);
        layout.addView(button, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT));
        // Created once and reused, so every click refers to the same fragment.
        final DatePickerFragment pickerFragment = new DatePickerFragment();
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentManager manager = getFragmentManager();
                // Showing a fragment that is already added would throw IllegalStateException, so
                // repeated clicks while the dialog is open do nothing.
                if (!pickerFragment.isAdded()) {
                    pickerFragment.show(manager, "dialog");
                }
            }
        });

        View view = new View(this);
        view.setBackgroundResource(R.drawable.progressbar_gradient);
        // Full width, with a height of 20 passed to LayoutHelper.
        layout.addView(view, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 20));
    }

}
