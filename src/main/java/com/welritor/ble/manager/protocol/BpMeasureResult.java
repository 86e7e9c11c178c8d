package com.welritor.ble.manager.protocol;

/**
 * A blood-pressure result: systolic and diastolic in mmHg, pulse in beats per minute.
 */
public class BpMeasureResult extends BleMeasureRecord {
    private final int systolic;
    private final int diastolic;
    private final int pulse;

    public BpMeasureResult(int systolic, int diastolic, int pulse) {
        super(3);
        this.systolic = systolic;
        this.diastolic = diastolic;
        this.pulse = pulse;
    }

    public int getSystolic() {
        return systolic;
    }

    public int getDiastolic() {
        return diastolic;
    }

    public int getPulse() {
        return pulse;
    }
}
