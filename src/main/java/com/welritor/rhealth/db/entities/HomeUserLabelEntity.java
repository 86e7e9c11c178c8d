package com.welritor.rhealth.db.entities;

import com.fasterxml.jackson.databind.JsonNode;
import com.welritor.rhealth.library.util.UuidUtils;

/**
 * One key/value label of a home user, e.g. SEX or HEIGHT.
 */
public class HomeUserLabelEntity extends MapListEntity {
	private String guid;
	private String key;
	private String value;
	private Long createdate;
	private Long updatedate;
	private String userId;

	public HomeUserLabelEntity() {
	}

	/**
	 * Reads one label of the server's "JSON" array. Missing text fields read as "" and missing
	 * times as 0, because the DAO binds every column without a null check.
	 */
	public HomeUserLabelEntity(JsonNode json) {
		this.guid = json.path("GUID").asText();
		this.userId = json.path("USERID").asText();
		this.key = json.path("KEY").asText();
		this.value = json.path("VALUE").asText();
		this.createdate = json.path("CREATED").asLong();
		this.updatedate = json.path("UPDATED").asLong();
	}

	public Long getCreatedate() {
		return createdate;
	}

	public String getGuid() {
		return guid;
	}

	@Override
	public String getKey() {
		return key;
	}

	public Long getUpdatedate() {
		return updatedate;
	}

	public String getUserId() {
		return userId;
	}

	public String getValue() {
		return value;
	}

	public void setCreatedate(Long createdate) {
		this.createdate = createdate;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void setUpdatedate(Long updatedate) {
		this.updatedate = updatedate;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * Builds a label to send to the server; user id and times are left to the server.
	 */
	public static class Builder {
		private String guid;
		private String key;
		private String value;

		public HomeUserLabelEntity build() {
			HomeUserLabelEntity e = new HomeUserLabelEntity();
			e.setGuid(guid);
			e.setKey(key);
			e.setValue(value);
			return e;
		}

		public Builder buildKey(String key) {
			this.key = key;
			return this;
		}

		public Builder buildValue(String value) {
			this.value = value;
			return this;
		}

		public Builder withAutoGuid() {
			this.guid = UuidUtils.getRandomUuid();
			return this;
		}
	}
}
