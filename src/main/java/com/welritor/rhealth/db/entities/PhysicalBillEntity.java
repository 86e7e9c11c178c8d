/*
 * Holds one physical bill as plain text fields. The fields are filled either through setters or
 * from one server JSON object, whose upper-case names map one to one onto the fields.
 */
package com.welritor.rhealth.db.entities;

import com.fasterxml.jackson.databind.JsonNode;

/**
 * 体检单
 */
public class PhysicalBillEntity {
	private String guid;
	// 所属用户，由同步时设置
	private String userGuid;
	// "yyyy-MM-dd HH:mm:ss"
	private String createDate;
	private String billNo;
	private String note;
	/**
	 * The report flag is kept as the server's text, not as a boolean.
	 */
	private String isReport;

	public PhysicalBillEntity() {
	}

	/**
	 * Missing fields read as "", since the DAO binds every column as non-null text.
	 */
	public PhysicalBillEntity(JsonNode json) {
		// path returns a missing node instead of null for an absent name, so a partial object does
		// not throw here. asText also turns numbers and booleans into their text.
		this.guid = json.path("GUID").asText();
		this.userGuid = json.path("USERGUID").asText();
		this.createDate = json.path("CREATEDATE").asText();
		this.billNo = json.path("BILLNO").asText();
		this.note = json.path("NOTE").asText();
		this.isReport = json.path("ISREPORT").asText();
	}

	public String getBillNo() {
		return billNo;
	}

	public String getCreateDate() {
		return createDate;
	}

	public String getGuid() {
		return guid;
	}

	public String getIsReport() {
		return isReport;
	}

	public String getNote() {
		return note;
	}

	public String getUserGuid() {
		return userGuid;
	}

	public void setBillNo(String billNo) {
		this.billNo = billNo;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public void setIsReport(String isReport) {
		this.isReport = isReport;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public void setUserGuid(String userGuid) {
		this.userGuid = userGuid;
	}
}
