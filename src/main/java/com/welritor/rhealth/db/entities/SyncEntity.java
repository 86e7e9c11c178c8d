package com.welritor.rhealth.db.entities;

import com.welritor.rhealth.library.util.UuidUtils;

/**
 * 同步水位: the last synced update time of one sync key, and whether a sync is running.
 */
public class SyncEntity {
	private String id;
	private String key;
	private Long updated;
	private int progress;

	public SyncEntity() {
	}

	/**
	 * A new entry gets a random id, as the DAO keys rows by it, and no sync in progress.
	 */
	public SyncEntity(String key, Long updated) {
		this.id = UuidUtils.getRandomUuid();
		this.key = key;
		this.updated = updated;
	}

	public String getId() {
		return id;
	}

	public String getKey() {
		return key;
	}

	public int getProgress() {
		return progress;
	}

	public Long getUpdated() {
		return updated;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public void setUpdated(Long updated) {
		this.updated = updated;
	}
}
