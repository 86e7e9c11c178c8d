/*
 * Base for vertical step pages: bindItem records the params and the typed item that subclasses
 * read, and canFinish defaults to false so Back is handed to the page.
 */
package com.welritor.rhealth.library.ui.base;

import android.content.Context;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.welritor.rhealth.library.ui.base.StepItems.StepItem;

public abstract class BaseStepPanel<T extends StepItem> extends StepByStepActivity.StepView {
    protected final Bundle stateArgs = new Bundle();
    protected T item;

    public BaseStepPanel(Context context) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
    }

    protected abstract void submitValue(Bundle args);

    public void bindItem(Bundle params, StepItem newItem) {
        super.setParams(params);
        // Unchecked cast: the caller must pass the item subtype that matches T.
        item = (T) newItem;
    }

    @Override
    public boolean canFinish() {
        return false;
    }
}
