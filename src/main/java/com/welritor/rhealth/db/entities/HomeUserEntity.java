/*
 * Holds one family user: id, name, relationship code, self flag, timestamps and status. It is
 * either filled from a JSON object or created fresh with a random id, self flag 0 and status "1".
 * getRelationShipText turns the stored relationship code into an entry of
 * ProfileOptions.relationships.
 */
package com.welritor.rhealth.db.entities;

import com.fasterxml.jackson.databind.JsonNode;
import com.welritor.rhealth.config.ProfileOptions;
import com.welritor.rhealth.library.util.UuidUtils;

public class HomeUserEntity {
    private String id;
    private String name;
    private String relationShip;
    private int isOnlySelf = 0;
    private Long updated;
    private Long created;
    private String status = "1";

    public HomeUserEntity() {
        id = UuidUtils.getRandomUuid();
    }

    /**
     * STATE fills status and ISONESELF fills isOnlySelf. All seven keys must be present, because
     * JsonNode.get returns null for a missing one.
     */
    public HomeUserEntity(JsonNode json) {
        this.id = json.get("ID").asText();
        this.name = json.get("USERNAME").asText();
        this.relationShip = json.get("RELATIONSHIP").asText();
        this.isOnlySelf = json.get("ISONESELF").asInt();
        this.created = json.get("CREATED").asLong();
        this.updated = json.get("UPDATED").asLong();
        this.status = json.get("STATE").asText();
    }

    public Long getCreated() {
        return created;
    }

    public String getId() {
        return id;
    }

    public int getIsOnlySelf() {
        return isOnlySelf;
    }

    public String getName() {
        return name == null ? "" : name;
    }

    public String getRelationShip() {
        return relationShip;
    }

    public String getRelationShipText() {
        // relationShip must be a decimal index into the relationships array: "2" returns
        // relationships[2]. Null or non-numeric text throws NumberFormatException, and an index
        // past the end throws ArrayIndexOutOfBoundsException.
        int relationShipValue = Integer.parseInt(relationShip);
        return ProfileOptions.getInstance().relationships[relationShipValue];
    }

    public String getStatus() {
        return status;
    }

    public Long getUpdated() {
        return updated;
    }

    public void setCreated(Long created) {
        this.created = created;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsOnlySelf(int isOnlySelf) {
        this.isOnlySelf = isOnlySelf;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRelationShip(String relationShip) {
        this.relationShip = relationShip;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setUpdated(Long updated) {
        this.updated = updated;
    }
}
