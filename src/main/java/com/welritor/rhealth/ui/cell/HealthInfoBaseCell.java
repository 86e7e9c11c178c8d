/*
 * Contract for cells that report a type code and whether they hold no data.
 */
package com.welritor.rhealth.ui.cell;

public interface HealthInfoBaseCell {

    int getType();

    boolean isEmpty();
}
