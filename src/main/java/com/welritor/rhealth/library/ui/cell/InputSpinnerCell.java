/*
 * Makes the select cell a dropdown: tapping the row opens a ListPopupWindow over a
 * DropdownAdapter, and choosing an item records its position and shows its label as the value.
 * setItems loads the list and the starting index. getValue returns the item at the current index
 * rather than text.
 */
package com.welritor.rhealth.library.ui.cell;

import android.content.Context;
import android.support.v7.widget.ListPopupWindow;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import com.welritor.rhealth.library.AppResources;
import com.welritor.rhealth.library.ui.adapter.DropdownAdapter;

import java.util.ArrayList;
import java.util.List;

public class InputSpinnerCell extends InputSelectCell {
    private ListPopupWindow popupWindow;
    private DropdownAdapter adapter;

    private final List<String> items = new ArrayList<>();
    private int selectedIndex = 0;

    public InputSpinnerCell(Context context) {
        super(context);
        initView(context);
    }

    public InputSpinnerCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public InputSpinnerCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        setAction(AppResources.Drawables.ic_arrow_drop_down_black_24dp);
        adapter = new DropdownAdapter(context);
    }

    private void showPopup() {
        // Created once, on the first tap, and anchored to the click area.
        if (popupWindow == null) {
            popupWindow = new ListPopupWindow(getContext());
            popupWindow.setAdapter(adapter);
            popupWindow.setWidth(ListPopupWindow.WRAP_CONTENT);
            popupWindow.setHeight(ListPopupWindow.WRAP_CONTENT);
            popupWindow.setAnchorView(clickArea);
            popupWindow.setModal(true);
            popupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // position indexes the adapter's list, so getValue afterwards returns this
                    // item.
                    selectedIndex = position;
                    setValue(adapter.getItemAt(position).label);
                    hidePopup();
                }
            });
        }
        // Skips show when the list is already up.
        if (!popupWindow.isShowing()) {
            popupWindow.show();
        }
    }

    private void hidePopup() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    @Override
    protected void onSelect() {
        showPopup();
    }

    public <T extends DropdownAdapter.DropdownItem> void setItems(List<T> list, int index) {
        // index must be a valid position in list, because its label is fetched at once to fill the
        // value line.
        this.selectedIndex = index;
        adapter.setItems(list);
        adapter.notifyDataSetChanged();
        setValue(adapter.getItemAt(selectedIndex).label);
    }

    public DropdownAdapter.DropdownItem getValue() {
        return adapter.getItemAt(selectedIndex);
    }

    @Override
    public void onDetachedFromWindow() {
        // Dismissed before detach so the popup does not outlive the cell's window.
        hidePopup();
        super.onDetachedFromWindow();
    }
}
