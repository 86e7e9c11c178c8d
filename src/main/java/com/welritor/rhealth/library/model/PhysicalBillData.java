/*
 * Groups bill values by an integer item type, and each type holds a BillItemData that maps item
 * keys to string values. Both levels use LinkedHashMap, so iteration follows first insertion, and
 * putting an existing key replaces its value but keeps its place.
 */
package com.welritor.rhealth.library.model;

import java.util.LinkedHashMap;

public class PhysicalBillData {

    /**
     * getItemMap returns this map itself and setItemMap stores the passed map without copying, so
     * a change made through either reference shows up here.
     */
    private LinkedHashMap<Integer, BillItemData> itemMap = new LinkedHashMap<>();

    public void clear() {
        itemMap.clear();
    }

    /**
     * Returns null when no entry exists for the type.
     */
    public BillItemData getItemData(int type) {
        return itemMap.get(type);
    }

    public LinkedHashMap<Integer, BillItemData> getItemMap() {
        return itemMap;
    }

    public void put(Integer type, BillItemData data) {
        itemMap.put(type, data);
    }

    public void putAll(LinkedHashMap<Integer, BillItemData> data) {
        itemMap.putAll(data);
    }

    public void setItemMap(LinkedHashMap<Integer, BillItemData> itemMap) {
        this.itemMap = itemMap;
    }

    public int size() {
        return itemMap.size();
    }

    public static class BillItemData {

        private LinkedHashMap<String, String> valueMap = new LinkedHashMap<>();

        public LinkedHashMap<String, String> getValueMap() {
            return valueMap;
        }

        public void put(String itemKey, String dataValue) {
            valueMap.put(itemKey, dataValue);
        }

        public void setValueMap(LinkedHashMap<String, String> valueMap) {
            this.valueMap = valueMap;
        }

    }

}
