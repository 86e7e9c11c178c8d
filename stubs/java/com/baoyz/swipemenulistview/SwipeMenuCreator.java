/*
 * Stand-in for the outside swipe-menu list library (com.baoyz.swipemenulistview), which no
 * registry serves; written from this project's callers. Fills the menu a swiped row shows.
 */
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
