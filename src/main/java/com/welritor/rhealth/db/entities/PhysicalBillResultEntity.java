package com.welritor.rhealth.db.entities;

import com.fasterxml.jackson.databind.JsonNode;

/**
 * 体检结果: one indicator value of a physical bill.
 */
public class PhysicalBillResultEntity {
	private String guid;
	// 所属体检单的GUID
	private String billGuid;
	private String key;
	private String value;

	public PhysicalBillResultEntity() {
	}

	/**
	 * The bill link is read from "PHYSICALGUID" (the name advice rows use), else from
	 * "PHYSICAL_BILL_GUID". Missing fields read as "".
	 */
	public PhysicalBillResultEntity(JsonNode json) {
		this.guid = json.path("GUID").asText();
		this.billGuid = json.has("PHYSICALGUID") ? json.path("PHYSICALGUID").asText() : json.path("PHYSICAL_BILL_GUID").asText();
		this.key = json.path("KEY").asText();
		this.value = json.path("VALUE").asText();
	}

	public String getBillGuid() {
		return billGuid;
	}

	public String getGuid() {
		return guid;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}

	public void setBillGuid(String billGuid) {
		this.billGuid = billGuid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
