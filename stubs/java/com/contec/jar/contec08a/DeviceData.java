package com.contec.jar.contec08a;

import java.util.ArrayList;

/**
 * Stand-in for the Contec 08A SDK's reading store (vendor code not available): the 11-byte
 * records of the last stored-readings frame (see DevicePackManager).
 */
public class DeviceData {
    public ArrayList<byte[]> mData_blood = new ArrayList<>();
}
