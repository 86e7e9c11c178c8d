/*
 * Stand-in for the outside chart library (com.github.mikephil.charting), which no registry serves;
 * written from this project's callers. Whether and how the chart draws its key of data sets.
 */
package com.github.mikephil.charting.components;

import android.graphics.Color;

public class Legend {

    public enum LegendForm {
        SQUARE, CIRCLE, LINE
    }

    private boolean enabled = true;
    private LegendForm form = LegendForm.SQUARE;
    private float formSize = 8f;
    private int textColor = Color.BLACK;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setForm(LegendForm form) {
        this.form = form;
    }

    public LegendForm getForm() {
        return form;
    }

    /** In dp. */
    public void setFormSize(float size) {
        formSize = size;
    }

    public float getFormSize() {
        return formSize;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public int getTextColor() {
        return textColor;
    }
}
