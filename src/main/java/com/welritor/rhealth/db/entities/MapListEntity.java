package com.welritor.rhealth.db.entities;

/**
 * An entry of a MapList, stored under the key it supplies.
 */
public abstract class MapListEntity {

	public abstract String getKey();
}
