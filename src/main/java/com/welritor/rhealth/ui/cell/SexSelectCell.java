/*
 * Two-choice row made of two equal-width RectSelectCell views. Tapping one selects it, deselects
 * the other and reports 0 for the left or 1 for the right to the OnSelect listener. The row's
 * height is forced to 64 dp; setText fills both labels and setDefaultSelect marks a starting
 * choice.
 */
package com.welritor.rhealth.ui.cell;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;

public class SexSelectCell extends LinearLayout{

    private OnSelect onSelect;
    private RectSelectCell cellLeft,cellRight;

    public interface OnSelect {
        /**
         * Receives 0 for the left cell and 1 for the right.
         */
        void onSelect(int index);
    }

    public SexSelectCell(Context context) {
        super(context);
        init(context);
    }

    public SexSelectCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SexSelectCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);


        cellLeft = new RectSelectCell(context);
        // Width 0 with weight 1 on both cells splits the row evenly.
        addView(cellLeft, LayoutHelper.createLinear(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f, 0, 8, 0,  8));

        cellRight = new RectSelectCell(context);
        addView(cellRight, LayoutHelper.createLinear(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f,  8, 8, 0,  8));

        cellLeft.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                cellLeft.setSelected(true);
                cellRight.setSelected(false);
                // The listener is optional; the selection still changes without it.
                if (onSelect != null) {
                    onSelect.onSelect(0);
                }
            }
        });

        cellRight.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                cellRight.setSelected(true);
                cellLeft.setSelected(false);
                if (onSelect != null) {
                    onSelect.onSelect(1);
                }
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width follows the parent's spec; height is always exactly 64 dp.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(64), MeasureSpec.EXACTLY));
    }

    public void setDefaultSelect(int select) {
        // Any value other than 0 selects the right cell. The other cell is not cleared and
        // OnSelect is not called.
        if (select == 0) {
            cellLeft.setSelected(true);
        } else {
            cellRight.setSelected(true);
        }
    }

    public void setOnSelect(OnSelect onSelect) {
        this.onSelect = onSelect;
    }

    public void setText(String txt0, String txt1) {
        cellLeft.setText(txt0);
        cellRight.setText(txt1);
    }
}
