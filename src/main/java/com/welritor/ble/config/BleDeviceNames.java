package com.welritor.ble.config;

/**
 * Advertised Bluetooth names by which devices are recognised. The Bioland and Drarebex names are
 * compared exactly; a Contec name only has to contain its mark, since those devices add a serial.
 */
public final class BleDeviceNames {
    /** Drarebex body-fat scale (DeviceModelResolver model 100). */
    public static final String MODEL_100_DEVICE_NAME = "Drarebex-Fat";
    /** Bioland blood-pressure monitor (DeviceTypeResolver type 100). */
    public static final String TYPE_100_DEVICE_NAME = "Bioland-BPM";
    /** Bioland glucose meter (DeviceTypeResolver type 200). */
    public static final String TYPE_200_DEVICE_NAME = "Bioland-BGM";

    /** Contec 08A blood-pressure monitor (CreativaDeviceResolver code 100). */
    public static final String CONTEC_08A_DEVICE_NAME = "NIBP03";
    /** Contec CMSSXT glucose meter (code 200). */
    public static final String CONTEC_CMSSXT_DEVICE_NAME = "CMSSXT";
    /** Contec PM10 ECG recorder (code 300). */
    public static final String CONTEC_PM10_DEVICE_NAME = "PM10";
    /** Contec CMS50D pulse oximeter (code 400). */
    public static final String CONTEC_CMS50D_DEVICE_NAME = "CMS50D";

    private BleDeviceNames() {
    }
}
