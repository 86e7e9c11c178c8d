package com.welritor.android.ui.cells;

import android.content.Context;

import com.welritor.rhealth.library.ui.cell.RefreshCell;

/**
 * A list row with a spinner, shown while the list loads.
 */
public class LoadingCell extends RefreshCell {

    public LoadingCell(Context context) {
        super(context, null);
    }
}
