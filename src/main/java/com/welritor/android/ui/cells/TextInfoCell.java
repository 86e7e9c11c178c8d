package com.welritor.android.ui.cells;

import android.content.Context;

/**
 * The centred one-line info row, without a divider.
 */
public class TextInfoCell extends com.welritor.rhealth.ui.cell.TextInfoCell {

    public TextInfoCell(Context context) {
        super(context);
    }

    public void setText(String text) {
        setValue(text, false);
    }
}
