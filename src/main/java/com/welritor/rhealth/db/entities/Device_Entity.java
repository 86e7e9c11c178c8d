/*
 * Holds a device name with an int imgRes value. The no-argument constructor leaves the name null
 * and imgRes 0 until the setters fill them.
 */
package com.welritor.rhealth.db.entities;

public class Device_Entity {

	private String deviceName;
	private int imgRes;

	public Device_Entity() {

	}

	public Device_Entity(String deviceName,int imgRes){
		this.deviceName = deviceName;
		this.imgRes = imgRes;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public int getImgRes() {
		return imgRes;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public void setImgRes(int imgRes) {
		this.imgRes = imgRes;
	}
}
