package com.welritor.ble.manager.protocol;

/**
 * A glucose result in mmol/L, to one decimal.
 */
public class GlucoseRecord extends BleMeasureRecord {
    private final double glucose;

    public GlucoseRecord(double glucose) {
        super(3);
        this.glucose = glucose;
    }

    public double getGlucose() {
        return glucose;
    }
}
