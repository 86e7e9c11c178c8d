/*
 * Stacks a colored title over an editable text field, with an optional dropdown (SpinnerCell) to
 * the right of the field for picking a unit. setItems fills a DropdownAdapter and shows or hides
 * the dropdown. Tapping the dropdown builds a ListPopupWindow the first time, and its item clicks
 * record selectedIndex and relabel the SpinnerCell. getValue returns the typed text and getUnit
 * the item at selectedIndex, and the popup is dismissed when the cell is detached.
 */
package com.welritor.rhealth.library.ui.cell;

import android.content.Context;
import android.support.v7.widget.ListPopupWindow;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.ui.Components.materialedittext.MaterialEditText;
import com.welritor.rhealth.library.AppResources;
import com.welritor.rhealth.library.session.ThemeColors;
import com.welritor.rhealth.library.ui.adapter.DropdownAdapter;

import java.util.List;

public class InputCell extends LinearLayout {
    private TextView titleView;
    private MaterialEditText inputView;
    private SpinnerCell spinnerCell;

    private ListPopupWindow popupWindow;
    private DropdownAdapter adapter;

    private int selectedIndex = 0;
    private boolean multiline = false;

    public InputCell(Context context) {
        super(context);
        initView(context);
    }

    public InputCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public InputCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        setOrientation(VERTICAL);
        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        titleView.setTextColor(0xff3e90cf);
        titleView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        AndroidUtilities.setMaterialTypeface(titleView);

        addView(titleView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.TOP, 16, 8, 16, 8));

        LinearLayout inputLayout = new LinearLayout(context);
        inputLayout.setOrientation(HORIZONTAL);
        inputLayout.setGravity(Gravity.BOTTOM);
        // 16dp of horizontal padding lines the field up with the title's 16dp side margins.
        inputLayout.setPadding(AndroidUtilities.dp(16), AndroidUtilities.dp(0), AndroidUtilities.dp(16), 0);
        addView(inputLayout, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

        inputView = new MaterialEditText(context);
        inputView.setMinHeight(AndroidUtilities.dp(48));
        inputView.setBaseColor(0xff212121);
        inputView.setPrimaryColor(ThemeColors.textColor);
        inputView.setHintTextColor(0xff979797);
        // IME_ACTION_NEXT makes the keyboard's action key move focus to the next field instead of
        // finishing input.
        inputView.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        inputView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        inputView.setSingleLineEllipsis(true);
        inputView.setSingleLine(true);
        // Weight 1 lets the field fill the row, while the dropdown takes only its wrapped width at
        // the end.
        inputLayout.addView(inputView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 1f));

        spinnerCell = new SpinnerCell(context);
        spinnerCell.setBackgroundResource(AppResources.Drawables.list_selector);
        spinnerCell.setClickable(true);
        spinnerCell.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopup();
            }
        });

        // The adapter exists from construction on, so setItems can fill it before the popup is
        // first built.
        adapter = new DropdownAdapter(context);
        // Hidden until setItems receives a non-empty list.
        spinnerCell.setVisibility(View.GONE);

        inputLayout.addView(spinnerCell, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, 0, 0, 0, 16));
    }

    private void showPopup() {
        // Built on the first tap only and reused afterwards; it is anchored to the dropdown so the
        // list opens beside it.
        if (popupWindow == null) {
            popupWindow = new ListPopupWindow(getContext());
            popupWindow.setAdapter(adapter);
            popupWindow.setWidth(ListPopupWindow.WRAP_CONTENT);
            popupWindow.setHeight(ListPopupWindow.WRAP_CONTENT);
            popupWindow.setAnchorView(spinnerCell);
            // A modal popup receives all touch and key input while it is showing.
            popupWindow.setModal(true);
            popupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    selectedIndex = position;
                    spinnerCell.setValue(adapter.getItemAt(position).label);
                    hidePopup();
                }
            });
        }
        // Avoids calling show again on a popup that is already on screen.
        if (!popupWindow.isShowing()) {
            popupWindow.show();
        }
    }


    public void setTitleAndValue(CharSequence title, CharSequence value) {
        titleView.setText(title);
        inputView.setText(value);
    }

    public <T extends DropdownAdapter.DropdownItem> void setItems(List<T> items, int selectedIndex) {
        // The index is stored even when the list is empty; with items it must be a valid position,
        // because it is read straight back through getItemAt below.
        this.selectedIndex = selectedIndex;
        if (items == null || items.size() <= 0) {
            spinnerCell.setVisibility(GONE);
            // Clearing the adapter keeps an old list from appearing if the popup was already
            // built.
            adapter.setItems(null);
            adapter.notifyDataSetChanged();
        } else {
            spinnerCell.setVisibility(VISIBLE);
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
            spinnerCell.setValue(adapter.getItemAt(selectedIndex).label);
        }
    }

    public MaterialEditText getInputView() {
        return inputView;
    }

    public DropdownAdapter.DropdownItem getUnit() {
        return adapter.getItemAt(selectedIndex);
    }

    public String getValue() {
        return inputView.getText().toString();
    }

    @Override
    public void onDetachedFromWindow() {
        // Dismissing before detach keeps the popup from staying on screen once the cell has left
        // its window.
        hidePopup();
        super.onDetachedFromWindow();
    }

    /**
     * Turning off focusability as well as enabled keeps a disabled field from taking focus or
     * raising the keyboard, and the dropdown is disabled along with it.
     */
    public void setEnableEdit(boolean enableEdit) {
        inputView.setEnabled(enableEdit);
        inputView.setFocusable(enableEdit);
        inputView.setFocusableInTouchMode(enableEdit);
        spinnerCell.setEnabled(enableEdit);
    }

    public void setInputType(int type) {
        inputView.setInputType(type);
    }

    /**
     * The multiline flag is only recorded; the field switches between a single line with an
     * ellipsis and wrapping text.
     */
    public void setMultiline(boolean enable) {
        this.multiline = enable;
        if (multiline) {
            inputView.setSingleLineEllipsis(false);
            inputView.setSingleLine(false);
        } else {
            inputView.setSingleLineEllipsis(true);
            inputView.setSingleLine(true);
        }

    }

    public void setValueHint(CharSequence hint) {
        inputView.setHint(hint);
    }

    private void hidePopup() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }
}
