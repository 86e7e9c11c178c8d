package com.welritor.rhealth.db.entities;

/**
 * One key/value profile entry of a user; the id is assigned by the database on insert.
 */
public class UserProfile {
	private Long id;
	private long userId;
	private String key;
	private String value;

	public UserProfile() {
	}

	public Long getId() {
		return id;
	}

	public String getKey() {
		return key;
	}

	public long getUserId() {
		return userId;
	}

	public String getValue() {
		return value;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
