/*
 * Stacks a single-line caption above a ValueGridView in a vertical LinearLayout. setTitle sets the
 * caption text. setValues passes a list of three-string ValueGridView.Value entries straight to
 * the grid, and bindSampleValues fills the grid with fixed entries instead.
 */
package com.welritor.rhealth.library.ui.cell;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.rhealth.library.ui.components.ValueGridView;

import java.util.ArrayList;
import java.util.List;

public class CaptionValueGridCell extends LinearLayout {

    private ValueGridView valueGrid;
    private TextView captionView;

    public CaptionValueGridCell(Context context) {
        super(context);
        initView(context);
    }

    public CaptionValueGridCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CaptionValueGridCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        setOrientation(VERTICAL);

        captionView = new TextView(context);
        captionView.setTextColor(-570425344);
        AndroidUtilities.setTextSize(captionView, 16);
        captionView.setSingleLine(true);
        captionView.setEllipsize(TextUtils.TruncateAt.END);
        captionView.setGravity(Gravity.CENTER_VERTICAL);
        // The caption has 16 dp on the left but 8 dp on the right, top and bottom, while the grid
        // below uses 8 dp on every side.
        addView(captionView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 16, 8, 8, 8));

        valueGrid = new ValueGridView(context);
        addView(valueGrid, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 8, 8, 8, 8));
    }

    /**
     * Builds four hard-coded entries, three of them identical and one differing only in its middle
     * string, and binds them the same way setValues would.
     */
    public void bindSampleValues() {
        List<ValueGridView.Value> values = new ArrayList<>();
        values.add(new ValueGridView.Value("高压", "120", "mmHg"));
        values.add(new ValueGridView.Value("高压", "120", "mmHg"));
        values.add(new ValueGridView.Value("高压", "33", "mmHg"));
        values.add(new ValueGridView.Value("高压", "120", "mmHg"));
        valueGrid.bindValue(values);
    }

    public void setValues(List<ValueGridView.Value> values) {
        // The list goes through unchanged; how an empty or null list is handled is up to
        // ValueGridView.bindValue.
        valueGrid.bindValue(values);
    }

    public void setTitle(CharSequence title){
        captionView.setText(title);
    }
}
