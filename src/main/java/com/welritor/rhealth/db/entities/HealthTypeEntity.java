/*
 * Holds a user's health type selection at three levels, with its creation time. Every instance
 * starts with a random guid, which setGuid can overwrite, for example with one already stored.
 */
package com.welritor.rhealth.db.entities;

import com.welritor.rhealth.library.util.UuidUtils;

public class HealthTypeEntity {

	private String guid;
	private String userId;
	private String firstHealthType; // 体征一级分类
	private String secondHealthType; // 体征二级分类
	private String thirdHealthType; // 体征三级分类
	private Long createTime; // 创建时间

	/**
	 * Because the guid is made here, each new object has a distinct id before any field is set.
	 * createTime stays null until setCreateTime is called.
	 */
	public HealthTypeEntity() {
		guid = UuidUtils.getRandomUuid();
	}

	public Long getCreateTime() {
		return createTime;
	}

	public String getFirstHealthType() {
		return firstHealthType;
	}

	public String getGuid() {
		return guid;
	}

	public String getSecondHealthType() {
		return secondHealthType;
	}

	public String getThirdHealthType() {
		return thirdHealthType;
	}

	public String getUserId() {
		return userId;
	}

	public void setCreateTime(Long createTime) {
		this.createTime = createTime;
	}

	public void setFirstHealthType(String firstHealthType) {
		this.firstHealthType = firstHealthType;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public void setSecondHealthType(String secondHealthType) {
		this.secondHealthType = secondHealthType;
	}

	public void setThirdHealthType(String thirdHealthType) {
		this.thirdHealthType = thirdHealthType;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
