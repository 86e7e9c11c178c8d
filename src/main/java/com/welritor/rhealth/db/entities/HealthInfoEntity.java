/*
 * Holds one body measurement (key, value and unit for a user and health type) with its creation
 * and update times. It is built either from a JSON object or through the nested Builder.
 * createFilter is derived from the creation time with DateUtils2.formatDate, so whatever sets
 * createdate must keep the two in step.
 */
package com.welritor.rhealth.db.entities;

import com.fasterxml.jackson.databind.JsonNode;
import com.welritor.rhealth.library.util.DateUtils2;
import com.welritor.rhealth.library.util.UuidUtils;

/**
 * 个人身体信息
 */
public class HealthInfoEntity extends MapListEntity {
	/**
	 * 主键
	 */
	private String guid;
	/**
	 * 用户ID
	 */
	private String userId;
	private String healthtype;
	/**
	 * 体征key
	 */
	private String key;
	/**
	 * 体征值
	 */
	private String value;
	/**
	 * 单位
	 */
	private String unit;
	/**
	 * 记录时间
	 */
	private Long createdate;
	/**
	 * 数据更新时间
	 */
	private Long updatedate;
	/**
	 * 本地按天分类时间
	 */
	private String createFilter;

	public HealthInfoEntity() {
	}

	/**
	 * All eight keys must be present, since JsonNode.get returns null for a missing field. The
	 * JSON field CREATED fills createdate, and createFilter is computed from it here, so an entity
	 * built from JSON carries a matching filter.
	 */
	public HealthInfoEntity(JsonNode json) {
		this.guid = json.get("GUID").asText();
		this.userId = json.get("USERID").asText();
		this.healthtype = json.get("HEALTHTYPE").asText();
		this.key = json.get("KEY").asText();
		this.value = json.get("VALUE").asText();
		this.unit = json.get("UNIT").asText();
		this.createdate = json.get("CREATED").asLong();
		this.updatedate = json.get("UPDATED").asLong();
		this.createFilter = DateUtils2.formatDate(createdate);
	}

	public String getCreateFilter() {
		return createFilter;
	}

	public Long getCreatedate() {
		return createdate;
	}

	public String getGuid() {
		// Returns "" for a null guid, as getUserId does for userId; the stored field itself stays
		// null.
		return guid == null ? "" : guid;
	}

	public String getHealthtype() {
		return healthtype;
	}

	@Override
	public String getKey() {
		return key;
	}

	public String getUnit() {
		return unit;
	}

	public Long getUpdatedate() {
		return updatedate;
	}

	public String getUserId() {
		return userId == null ? "" : userId;
	}

	public String getValue() {
		return value;
	}

	public void setCreateFilter(String createFilter) {
		this.createFilter = createFilter;
	}

	public void setCreatedate(Long createdate) {
		this.createdate = createdate;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public void setHealthtype(String healthtype) {
		this.healthtype = healthtype;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void setUnit(String unit) {
		this.unit = unit;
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

	public static class Builder {
		private String guid;
		private String userId;
		private String healthtype;
		private String key;
		private String value;
		private String unit;
		/**
		 * Times are primitive longs, so build() gives 0 rather than null for a time that was never
		 * set. Passing a null Long to buildCreate, buildUpdate or withCreateAndFrilter throws
		 * NullPointerException on unboxing.
		 */
		private long createdate;
		private long updatedate;
		private String createFilter;

		public HealthInfoEntity build() {
			HealthInfoEntity e = new HealthInfoEntity();
			e.setCreatedate(createdate);
			e.setGuid(guid);
			e.setUserId(userId);
			e.setHealthtype(healthtype);
			e.setUnit(unit);
			e.setKey(key);
			e.setUpdatedate(updatedate);
			e.setValue(value);
			e.setCreateFilter(createFilter);
			return e;
		}

		/**
		 * Sets only createdate and leaves createFilter as it was; use withCreateAndFrilter when
		 * the two must agree.
		 */
		public Builder buildCreate(Long time) {
			this.createdate = time;
			return this;
		}

		public Builder buildGuid(String guid) {
			this.guid = guid;
			return this;
		}

		public Builder buildHealthtype(String healthtype) {
			this.healthtype = healthtype;
			return this;
		}

		public Builder buildKey(String key) {
			this.key = key;
			return this;
		}

		public Builder buildUnit(String unit) {
			this.unit = unit;
			return this;
		}

		public Builder buildUpdate(Long time) {
			this.updatedate = time;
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

		public Builder withCreateAndFrilter(Long createDate) {
			this.createdate = createDate;
			this.createFilter = DateUtils2.formatDate(createDate);
			return this;
		}

		public Builder withCreateFilter(String filter) {
			this.createFilter = filter;
			return this;
		}

		public Builder withUserId(String userId) {
			this.userId = userId;
			return this;
		}
	}
}
