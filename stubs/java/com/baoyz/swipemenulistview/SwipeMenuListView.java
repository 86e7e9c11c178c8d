/*
 * Stand-in for the outside swipe-menu list library (com.baoyz.swipemenulistview), which no
 * registry serves; written from this project's callers. Each row is wrapped with a menu built by
 * the caller's SwipeMenuCreator; a horizontal swipe left on a row shifts the row aside and shows
 * the menu at its right end, a swipe right closes it, and a tap on a menu item goes to the
 * caller's OnMenuItemClickListener, which closes the menu by returning false.
 */
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

import java.util.List;

public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        /** Returns true to keep the menu open. */
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private final int touchSlop;
    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener menuItemClickListener;
    private float downX;
    private float downY;
    private int downPosition = INVALID_POSITION;
    private int openPosition = INVALID_POSITION;
    private boolean swiping;

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        menuItemClickListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                downPosition = pointToPosition((int) downX, (int) downY);
                swiping = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                if (!swiping && downPosition != INVALID_POSITION && menuCreator != null
                        && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    swiping = true;
                    // The list and the row stop handling this gesture as a click or a scroll.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                    if (dx < 0) {
                        openMenu(downPosition);
                    } else {
                        closeMenu();
                    }
                }
                break;
            default:
                break;
        }
        if (swiping) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    private MenuRow rowAt(int position) {
        View view = getChildAt(position - getFirstVisiblePosition());
        return view instanceof MenuRow ? (MenuRow) view : null;
    }

    private void openMenu(int position) {
        closeMenu();
        openPosition = position;
        MenuRow row = rowAt(position);
        if (row != null) {
            row.setOpen(true);
        }
    }

    private void closeMenu() {
        MenuRow row = rowAt(openPosition);
        if (openPosition != INVALID_POSITION && row != null) {
            row.setOpen(false);
        }
        openPosition = INVALID_POSITION;
    }

    /** A row's content with its menu laid over the right end, shown only while open. */
    private class MenuRow extends FrameLayout {
        private View content;
        private SwipeMenu menu;
        private LinearLayout menuView;
        private int menuWidth;
        private int position;

        MenuRow(Context context) {
            super(context);
        }

        void bind(View view, int position) {
            this.position = position;
            if (view != content) {
                if (content != null) {
                    removeView(content);
                }
                content = view;
                addView(view, 0);
            }
            setOpen(position == openPosition);
        }

        void setOpen(boolean open) {
            if (open && menuView == null && menuCreator != null) {
                buildMenu();
            }
            if (menuView != null) {
                menuView.setVisibility(open ? VISIBLE : INVISIBLE);
                // In this stub the row jumps aside by the whole menu width as soon as the swipe is
                // recognised, unlike the library, whose rows follow the finger and slide open or
                // shut with an animation.
                content.setTranslationX(open ? -menuWidth : 0);
            }
        }

        private void buildMenu() {
            menu = new SwipeMenu();
            menuCreator.create(menu);
            menuView = new LinearLayout(getContext());
            List<SwipeMenuItem> items = menu.getMenuItems();
            for (int i = 0; i < items.size(); i++) {
                final int index = i;
                SwipeMenuItem item = items.get(i);
                ImageView button = new ImageView(getContext());
                button.setScaleType(ImageView.ScaleType.CENTER);
                if (item.getBackground() != 0) {
                    button.setBackgroundResource(item.getBackground());
                }
                if (item.getIcon() != 0) {
                    button.setImageResource(item.getIcon());
                }
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (menuItemClickListener == null
                                || !menuItemClickListener.onMenuItemClick(position, menu, index)) {
                            closeMenu();
                        }
                    }
                });
                menuView.addView(button, new LinearLayout.LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
                menuWidth += item.getWidth();
            }
            addView(menuView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.RIGHT));
        }
    }

    /** Hands the caller's rows out wrapped in MenuRows; everything else goes to the caller's adapter. */
    private class MenuAdapter implements WrapperListAdapter {
        private final ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MenuRow row = convertView instanceof MenuRow ? (MenuRow) convertView : new MenuRow(getContext());
            row.bind(adapter.getView(position, row.content, row), position);
            return row;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return adapter;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return adapter.isEmpty();
        }
    }
}
