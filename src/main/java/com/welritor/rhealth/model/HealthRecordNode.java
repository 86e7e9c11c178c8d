/*
 * Builds one chart series per health key from a series of HealthNode groups. putNext appends a
 * ChartPoint for every entity in the given node to the end of that key's list. putNextGroupLast
 * inserts a key-only point at the front instead. Both put methods create a key's list the first
 * time the key appears.
 */
package com.welritor.rhealth.model;

import com.welritor.rhealth.db.entities.HealthInfoEntity;
import com.welritor.rhealth.db.entities.MapListEntity;
import com.welritor.rhealth.library.util.NumberValidator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HealthRecordNode extends HealthNode {
    private final HashMap<String, List<ChartPoint>> chartPoints = new HashMap<>();

    public HealthRecordNode(String healthType) {
        super(healthType);
    }

    /**
     * Returns the live map, so callers see and can change this node's series.
     */
    public HashMap<String, List<ChartPoint>> getChartPoints() {
        return chartPoints;
    }

    public List<ChartPoint> getChartPoints(String healthKey) {
        return chartPoints.get(healthKey);
    }

    public void putNext(HealthNode node) {
        for (HealthInfoEntity info : node.getHealthInfoList()) {
            String key = info.getKey();

            // The first entity seen for a key creates its list.
            if (!chartPoints.containsKey(key)) {
                chartPoints.put(key, new ArrayList<ChartPoint>());
            }

            chartPoints.get(info.getKey()).add(new ChartPoint(info));
        }
    }

    public void putNextGroupLast(HealthNode node) {
        for (HealthInfoEntity info : node.getHealthInfoList()) {
            String key = info.getKey();

            if (!chartPoints.containsKey(key)) {
                chartPoints.put(key, new ArrayList<ChartPoint>());
            }

            // Inserts at index 0 a key-only point whose createTime is 0 and whose value is 0f; the
            // entity's own time and value are not used.
            chartPoints.get(info.getKey()).add(0, new ChartPoint(key));
        }
    }

    public static final class ChartPoint extends MapListEntity {
        private final String key;
        private long createTime;
        /**
         * Stays 0f for the key-only constructor.
         */
        private Float value = 0f;

        public ChartPoint(HealthInfoEntity info) {
            this.key = info.getKey();
            this.createTime = info.getCreatedate();
            setValue(info.getValue());
        }

        public ChartPoint(String key) {
            this.key = key;
        }

        public long getCreateTime() {
            return createTime;
        }

        @Override
        public String getKey() {
            return key;
        }

        public float getValue() {
            return value;
        }

        public ChartPoint setValue(String val) {
            // Any string that NumberValidator.isDecimal rejects is stored as 0f, so for example
            // "12.5" gives 12.5 and "abc" gives 0.
            this.value = NumberValidator.isDecimal(val) ? Float.parseFloat(val) : 0f;
            return this;
        }
    }
}
