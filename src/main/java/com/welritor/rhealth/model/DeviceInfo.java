package com.welritor.rhealth.model;

/**
 * A device type shown in the device list: name, description and icon.
 */
public class DeviceInfo {
    private final String name;
    private final String description;
    private final int iconRes;

    public DeviceInfo(String name, String description, int iconRes) {
        this.name = name;
        this.description = description;
        this.iconRes = iconRes;
    }

    public String getDescription() {
        return description;
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getName() {
        return name;
    }
}
