/*
 * Holds one measuring device record: a measure key, display names, a Bluetooth address, a vendor
 * group code, a model type code and a userDate timestamp. The nested Builder collects values and
 * copies them through the setters in build, leaving id null. The group code alone decides which of
 * the three use...BLE checks returns true. The device name and address getters turn null into an
 * empty string, while key and name come back as stored, null included.
 */
package com.welritor.rhealth.library.db.entity;

import com.welritor.android.common.TimeStamp;

public class DeviceEntity {

    public static final String DEVICE_KEY_BP = "MEASURE_BP";
    public static final String DEVICE_KEY_GLU = "MEASURE_GLU";
    public static final String DEVICE_KEY_SPO2 = "MEASURE_SPO2";
    public static final String DEVICE_KEY_WEIGHT = "MEASURE_WEIGHT";

    /**
     * Zero marks an unsupported type or group, and a Builder that never calls withType or
     * withGroup keeps these zero values.
     */
    public static final int DEVICE_TYPE_UNSUPPORT = 0;
    public static final int DEVICE_GROUP_UNSUPPORT = 0;


    /**
     * The type codes below are numbered as group times 100 plus an index, so 203 is the third
     * Contec model; nothing in the code enforces this pairing.
     */
    public static final int DEVICE_GROUP_BIOLAND = 1;
    public static final int DEVICE_TYPE_BIOLAND_BPM = 101;
    public static final int DEVICE_TYPE_BIOLAND_BGM = 102;


    public static final int DEVICE_GROUP_CONTEC = 2;
    public static final int DEVICE_TYPE_CONTEC_08A = 201;
    public static final int DEVICE_TYPE_CONTEC_CMSSXT = 202;
    public static final int DEVICE_TYPE_CONTEC_PM10 = 203;
    public static final int DEVICE_TYPE_CONTEC_CMS50D = 204;

    public static final int DEVICE_GROUP_DRAREBEX = 3;
    public static final int DEVICE_TYPE_DRAREBEX_FAT = 301;

    protected Long id;

    protected String key;

    protected String name;
    protected String deviceName;
    protected String deviceAddress;

    protected int group;
    protected int type;

    /**
     * Filled from TimeStamp.getTime() only by the no-argument Builder.withUserDate; otherwise it
     * holds whatever was set, or zero.
     */
    protected long userDate;

    public String getDeviceAddress() {
        return deviceAddress == null ? "" : deviceAddress;
    }

    public String getDeviceName() {
        return deviceName == null ? "" : deviceName;
    }

    public int getGroup() {
        return group;
    }

    public Long getId() {
        return id;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    /**
     * The stored int is boxed here and unboxed in setType, so passing null to setType throws
     * NullPointerException.
     */
    public Integer getType() {
        return type;
    }

    public long getUserDate() {
        return userDate;
    }

    public void setDeviceAddress(String deviceAddress) {
        this.deviceAddress = deviceAddress;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setGroup(int group) {
        this.group = group;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public void setUserDate(long userDate) {
        this.userDate = userDate;
    }

    /**
     * Each of the three checks compares only group, so a group of 0 or any other code makes all of
     * them false.
     */
    public boolean useBiolandBLE() {
        return (group == DEVICE_GROUP_BIOLAND);
    }

    public boolean useContecBLE() {
        return (group == DEVICE_GROUP_CONTEC);
    }

    public boolean useDrarebexBLE() {
        return (group == DEVICE_GROUP_DRAREBEX);
    }

    /**
     * Each build call creates a new entity from the current fields, so one builder can produce
     * several entities with the same values; id is never set and stays null.
     */
    public static class Builder {

        private String key;
        private String name;
        private String deviceName;
        private String deviceAddress;
        private int group;
        private int type;
        private long userDate;

        public Builder(String key) {
            this.key = key;
        }

        public DeviceEntity build() {
            DeviceEntity entity = new DeviceEntity();
            entity.setKey(key);
            entity.setName(name);
            entity.setDeviceName(deviceName);
            entity.setDeviceAddress(deviceAddress);
            entity.setGroup(group);
            entity.setType(type);
            entity.setUserDate(userDate);
            return entity;
        }

        public Builder withDeviceAddress(String deviceAddress) {
            this.deviceAddress = deviceAddress;
            return this;
        }

        public Builder withDeviceName(String deviceName) {
            this.deviceName = deviceName;
            return this;
        }

        public Builder withGroup(int group) {
            this.group = group;
            return this;
        }

        public Builder withName(String name) {
            this.name = name;
            return this;
        }

        public Builder withType(int type) {
            this.type = type;
            return this;
        }

        /**
         * Reads the time when this method is called, not when build runs.
         */
        public Builder withUserDate() {
            this.userDate = TimeStamp.getTime();
            return this;
        }

        public Builder withUserDate(long userDate) {
            this.userDate = userDate;
            return this;
        }
    }
}
