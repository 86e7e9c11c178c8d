package com.welritor.ble.core.protocol;

/**
 * The Bioland frame parser under its older package; see the manager.protocol one.
 */
public class BleProtocolParser extends com.welritor.ble.manager.protocol.BleProtocolParser {

    public BleProtocolParser(int deviceKind) {
        super(deviceKind);
    }
}
