package com.welritor.ble.manager.protocol;

/**
 * One parsed frame; type is the frame type of BleProtocolParser, 0 for a frame that was ignored.
 */
public class BleMeasureRecord {
    public int type;

    public BleMeasureRecord(int type) {
        this.type = type;
    }

    /**
     * True for a result (3) or an end of session (4): the device then waits for command 5.
     */
    public boolean isFinished() {
        return type == 3 || type == 4;
    }

    public boolean isComplete() {
        return isFinished();
    }
}
