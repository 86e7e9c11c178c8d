/*
 * Holds one advice record linked to another record through physicalGuid. It is filled either from
 * a JSON object or through the nested Builder. Apart from those two entry points, the class is a
 * plain set of getters and setters that check nothing.
 */
package com.welritor.rhealth.db.entities;

import com.fasterxml.jackson.databind.JsonNode;

/**
 * 医嘱
 */
public class AdviceEntity {
	// 主键
	private String guid;
	// 体征记录的GUID
	private String physicalGuid;
	// 建议
	private String suggest;
	// 饮食建议
	private String diet;
	// 营养建议
	private String nutrition;
	// 源数据创建时间
	private String createDate;
	// 源数据更新时间
	private Long updated;
	// 备注
	private String note;

	public AdviceEntity() {

	}

	/**
	 * Every listed key must be present, because JsonNode.get returns null for a missing field and
	 * the following asText or asLong call then throws. A JSON null becomes the text "null" through
	 * asText and 0 through asLong. CREATEDATE is kept as text while UPDATED is read as a number.
	 */
	public AdviceEntity(JsonNode json) {
		this.guid = json.get("GUID").asText();
		this.physicalGuid = json.get("PHYSICALGUID").asText();
		this.suggest = json.get("SUGGEST").asText();
		this.diet = json.get("DIET").asText();
		this.nutrition = json.get("NUTRITION").asText();
		this.createDate = json.get("CREATEDATE").asText();
		this.updated = json.get("UPDATED").asLong();
		this.note = json.get("NOTE").asText();
	}

	public String getCreateDate() {
		return createDate;
	}

	public String getDiet() {
		return diet;
	}

	public String getGuid() {
		return guid;
	}

	public String getNote() {
		return note;
	}

	public String getNutrition() {
		return nutrition;
	}

	public String getPhysicalGuid() {
		return physicalGuid;
	}

	public String getSuggest() {
		return suggest;
	}

	public Long getUpdated() {
		return updated;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public void setDiet(String diet) {
		this.diet = diet;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public void setNutrition(String nutrition) {
		this.nutrition = nutrition;
	}

	public void setPhysicalGuid(String physicalGuid) {
		this.physicalGuid = physicalGuid;
	}

	public void setSuggest(String suggest) {
		this.suggest = suggest;
	}

	public void setUpdated(Long updated) {
		this.updated = updated;
	}

	/**
	 * Collects values through chained build* calls, each of which returns the same builder, before
	 * build() copies them into an entity.
	 */
	public static class Builder {
		private String guid;
		private String physicalGuid;
		private String suggest;
		private String diet;
		private String nutrition;
		private String createDate;
		private Long updated;
		private String note;

		/**
		 * Each call makes a new entity from the current builder fields, so one builder can produce
		 * several entities. Fields that were never set stay null.
		 */
		public AdviceEntity build() {
			AdviceEntity entity = new AdviceEntity();
			entity.setGuid(guid);
			entity.setPhysicalGuid(physicalGuid);
			entity.setSuggest(suggest);
			entity.setDiet(diet);
			entity.setNutrition(nutrition);
			entity.setCreateDate(createDate);
			entity.setUpdated(updated);
			entity.setNote(note);
			return entity;
		}

		public Builder buildCreateDate(String createDate) {
			this.createDate = createDate;
			return this;
		}

		public Builder buildDiet(String diet) {
			this.diet = diet;
			return this;
		}

		public Builder buildGuid(String guid) {
			this.guid = guid;
			return this;
		}

		public Builder buildNote(String note) {
			this.note = note;
			return this;
		}

		public Builder buildNutrition(String nutrition) {
			this.nutrition = nutrition;
			return this;
		}

		public Builder buildPhysicalGuid(String physicalGuid) {
			this.physicalGuid = physicalGuid;
			return this;
		}

		public Builder buildSuggest(String suggest) {
			this.suggest = suggest;
			return this;
		}

		public Builder buildUpdated(Long updated) {
			this.updated = updated;
			return this;
		}
	}
}
