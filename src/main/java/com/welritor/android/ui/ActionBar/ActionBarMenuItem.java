package com.welritor.android.ui.ActionBar;

import android.content.Context;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupMenu;

import com.welritor.android.ui.Components.LayoutHelper;

/**
 * An icon item of an {@link ActionBarMenu}. Without sub-items a tap reports the item's id; with
 * sub-items a tap opens a popup list and the chosen entry reports its own id.
 */
public class ActionBarMenuItem extends FrameLayout {

    private final ActionBarMenu parentMenu;
    private PopupMenu popupMenu;

    ActionBarMenuItem(Context context, ActionBarMenu menu, final int id, int icon) {
        super(context);
        parentMenu = menu;
        ImageView iconView = new ImageView(context);
        iconView.setScaleType(ImageView.ScaleType.CENTER);
        if (icon != 0) {
            iconView.setImageResource(icon);
        }
        addView(iconView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.CENTER));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupMenu != null) {
                    popupMenu.show();
                } else {
                    parentMenu.onItemClick(id);
                }
            }
        });
    }

    /** Adds an entry to this item's popup list; icon 0 means none. */
    public void addSubItem(int id, String text, int icon) {
        if (popupMenu == null) {
            popupMenu = new PopupMenu(getContext(), this);
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    parentMenu.onItemClick(item.getItemId());
                    return true;
                }
            });
        }
        MenuItem item = popupMenu.getMenu().add(Menu.NONE, id, popupMenu.getMenu().size(), text);
        if (icon != 0) {
            item.setIcon(icon);
        }
    }
}
