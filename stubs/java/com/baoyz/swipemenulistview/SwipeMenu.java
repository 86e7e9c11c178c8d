/*
 * Stand-in for the outside swipe-menu list library (com.baoyz.swipemenulistview), which no
 * registry serves; written from this project's callers. The items of one row's menu, in order;
 * an item's index here is the index reported on its click.
 */
package com.baoyz.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

public class SwipeMenu {
    private final List<SwipeMenuItem> menuItems = new ArrayList<>();

    public void addMenuItem(SwipeMenuItem item) {
        menuItems.add(item);
    }

    public List<SwipeMenuItem> getMenuItems() {
        return menuItems;
    }
}
