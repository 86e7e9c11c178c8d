/*
 * Holds the health-info entities of one health type that share a single creation time, each stored
 * under its own key. The first accepted entity fixes the group time, and later entities with a
 * different type or time are refused.
 */
package com.welritor.rhealth.model;

import android.text.TextUtils;

import com.welritor.rhealth.db.entities.HealthInfoEntity;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class HealthNode {
    public final String healthType;

    private long group;
    private final HashMap<String, HealthInfoEntity> healthInfoData = new HashMap<>();

    public HealthNode(String healthType) {
        this.healthType = healthType;
    }

    /**
     * Boxes the primitive field, so an empty node returns 0, not null.
     */
    public Long getGroup() {
        return group;
    }

    public HealthInfoEntity getHealthInfo(String key) {
        return healthInfoData.get(key);
    }

    public Collection<HealthInfoEntity> getHealthInfoList() {
        return healthInfoData.values();
    }

    public String getHealthType() {
        return healthType;
    }

    public boolean put(HealthInfoEntity healthInfo) {
        if (!TextUtils.equals(healthType, healthInfo.getHealthtype())) {
            return false;
        }

        // A group of 0 or less counts as unset. For example, group 0 and createdate 1500 makes the
        // group 1500; a later entity with 1600 is then refused. If createdate is 0, the entity is
        // still stored and the group stays unset for the next one.
        group = group <= 0 ? healthInfo.getCreatedate() : group;

        if (group == healthInfo.getCreatedate()) {
            // A second entity with the same key and time replaces the first.
            healthInfoData.put(healthInfo.getKey(), healthInfo);
            return true;
        }

        return false;
    }

    public boolean put(List<HealthInfoEntity> healthInfoList) {
        // Only the entities are cleared, not the group, so a new list must carry the same creation
        // time as the earlier one. Once any entity is refused, && short-circuits and the rest of
        // the list is not put at all.
        healthInfoData.clear();
        boolean result = true;

        if (healthInfoList != null) {
            for (HealthInfoEntity info : healthInfoList) {
                result = result && put(info);
            }
        }

        return result;
    }
}
