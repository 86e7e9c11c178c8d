/*
 * Represents one family member as a HomeUserEntity plus that member's HomeUserLabelEntity rows,
 * put into the inherited map under each label's key. The public constructor loads both from the
 * local database. Label getters read values from that map, with fixed defaults for most absent
 * labels. handleDownloadData writes downloaded members and labels to the database. NewBuilder and
 * UpdateBuilder go the other way, producing a JSON object with ID, USERNAME, RELATIONSHIP,
 * ISONESELF and a JSON array of labels, for a new member and an existing one respectively.
 */
package com.welritor.rhealth.db.entities;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.welritor.android.io.json.JacksonMapper;
import com.welritor.rhealth.db.DBInterface;
import com.welritor.rhealth.db.dao.HomeUserDao;
import com.welritor.rhealth.db.dao.HomeUserLabelDao;
import com.welritor.rhealth.library.util.UuidUtils;

import java.util.ArrayList;
import java.util.List;

public class FamilyMember extends MapList<HomeUserLabelEntity> {

    public static class NewBuilder {

        private final List<HomeUserLabelEntity> labelEntities = new ArrayList<>();
        private int isOnlySelf = 0;
        private String relationShip;
        private String userName;
        /**
         * A fresh random id is made for each builder, so a new member always has an id unless
         * withUserId replaces it before build.
         */
        private String userId = UuidUtils.getRandomUuid();

        public NewBuilder addLabel(HomeUserLabelEntity homeUserLabelEntity) {
            labelEntities.add(homeUserLabelEntity);
            return this;
        }

        /**
         * Every label is written with this builder's userId as it stands at build time, not with
         * any user id held in the label entity. Calling withUserId at any point before build
         * therefore keeps the member and its labels consistent.
         */
        public JsonNode build() {
            ObjectNode jsonNodes = JacksonMapper.getInstance().createObjectNode();

            jsonNodes.put("ID", userId);
            jsonNodes.put("USERNAME", userName);
            jsonNodes.put("RELATIONSHIP", relationShip);
            jsonNodes.put("ISONESELF", isOnlySelf);

            ArrayNode labelNode = JacksonMapper.getInstance().createArrayNode();
            for (HomeUserLabelEntity entity : labelEntities) {
                ObjectNode entityNode = JacksonMapper.getInstance().createObjectNode();
                entityNode.put("GUID",entity.getGuid());
                entityNode.put("USERID",userId);
                entityNode.put("KEY",entity.getKey());
                entityNode.put("VALUE",entity.getValue());
                labelNode.add(entityNode);
            }
            jsonNodes.set("JSON", labelNode);

            return jsonNodes;
        }

        public NewBuilder withOnlySelf(boolean self) {
            // The boolean is stored as 1 or 0, the same integer form that ISONESELF carries and
            // that isMe compares against.
            isOnlySelf = self ? 1 : 0;
            return this;
        }

        public NewBuilder withRelationShip(String relationShip) {
            this.relationShip = relationShip;
            return this;
        }

        public NewBuilder withUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public NewBuilder withUserName(String userName) {
            this.userName = userName;
            return this;
        }
    }

    public static class UpdateBuilder {

        private FamilyMember familyMember;
        private String relationShip;
        private String userName;

        public UpdateBuilder(FamilyMember familyMember) {
            this.familyMember = familyMember;
        }

        /**
         * ID and ISONESELF come from the existing member, while USERNAME and RELATIONSHIP come
         * only from the builder. A name or relationship that was never set is written as JSON null
         * rather than as the current value. Labels are taken from the member's current map, each
         * tagged with the member's id.
         */
        public JsonNode build() {
            HomeUserEntity homeUserEntity = familyMember.getUser();
            ObjectNode jsonNodes = JacksonMapper.getInstance().createObjectNode();

            jsonNodes.put("ID", homeUserEntity.getId());
            jsonNodes.put("USERNAME", userName);
            jsonNodes.put("RELATIONSHIP", relationShip);
            jsonNodes.put("ISONESELF", homeUserEntity.getIsOnlySelf());

            ArrayNode labelNode = JacksonMapper.getInstance().createArrayNode();
            for (HomeUserLabelEntity entity : familyMember.values()) {
                ObjectNode entityNode = JacksonMapper.getInstance().createObjectNode();
                entityNode.put("GUID",entity.getGuid());
                entityNode.put("USERID", homeUserEntity.getId());
                entityNode.put("KEY",entity.getKey());
                entityNode.put("VALUE",entity.getValue());
                labelNode.add(entityNode);
            }
            jsonNodes.set("JSON", labelNode);

            return jsonNodes;
        }

        public UpdateBuilder withRelationShip(String relationShip) {
            this.relationShip = relationShip;
            return this;
        }

        public UpdateBuilder withUserName(String userName) {
            this.userName = userName;
            return this;
        }
    }

    private HomeUserEntity userEntity;

    private FamilyMember() {

    }

    public FamilyMember(String userId) {
        // greenDAO's unique() yields null when no home user has this id, leaving userEntity null.
        // isMe checks for that case.
        userEntity = DBInterface.instance().openReadableDb().getHomeUserDao().queryBuilder().where(
                HomeUserDao.Properties.id.eq(userId)).unique();
        final List<HomeUserLabelEntity> homeUserLabelEntities = DBInterface.instance()
                .openReadableDb()
                .getUserLabelDao()
                .queryBuilder()
                .where(HomeUserLabelDao.Properties.userId.eq(userId))
                .list();
        // Each label is put under its own key, which is the name the getters such as getHeight
        // look up.
        for (HomeUserLabelEntity entity : homeUserLabelEntities) {
            put(entity.getKey(), entity);
        }
    }

    /**
     * Expects an array of member objects, each with its labels in a nested "JSON" array. For
     * example, two members with three labels each yield two user rows and six label rows. Users
     * are saved before labels, in two separate insert-or-replace transactions, each skipped when
     * its list is empty. An empty array writes nothing, and rows whose key already exists are
     * overwritten.
     */
    public static void handleDownloadData(JsonNode jsonNode) {
        List<HomeUserEntity> userEntityList = new ArrayList<>();
        List<HomeUserLabelEntity> userLabelList = new ArrayList<>();
        int jsonSize = jsonNode.size();
        for (int i = 0; i < jsonSize; i++) {
            JsonNode json = jsonNode.get(i);
            userEntityList.add(new HomeUserEntity(json));
            JsonNode labels = json.get("JSON");
            for (int j = 0; j < labels.size(); j++) {
                userLabelList.add(new HomeUserLabelEntity(labels.get(j)));
            }
        }
        boolean hasRows = userEntityList.size() > 0;
        if (hasRows) {
            DBInterface.instance().openWritableDb().getHomeUserDao().insertOrReplaceInTx(userEntityList);
        }
        hasRows = userLabelList.size() > 0;
        if (hasRows) {
            DBInterface.instance().openWritableDb().getUserLabelDao().insertOrReplaceInTx(userLabelList);
        }
    }

    @Override
    public FamilyMember clone() {
        // The copy refers to the same HomeUserEntity object, so changes to that user through
        // either member show in both. Labels are added to the copy through putAll.
        FamilyMember copy = new FamilyMember();
        copy.userEntity = this.userEntity;
        copy.putAll(this);
        return copy;
    }

    public String getAvatar() {
        HomeUserLabelEntity userLabelEntity = get("AVATAR");
        String res = "0";
        if (userLabelEntity != null) {
            res = userLabelEntity.getValue();
        }
        return res;
    }

    public String getBirthday() {
        return get("BIRTHDAY").getValue();
    }

    public String getHeight() {
        if (containsKey("HEIGHT")) {
            return get("HEIGHT").getValue();
        }
        return "170";
    }

    public String getHeightUnit() {
        if (containsKey("HEIGHT_UNIT")) {
            return get("HEIGHT_UNIT").getValue();
        }
        return "CM";
    }

    public String getRelationShip() {
        return userEntity.getRelationShipText();
    }

    public int getRelationShipValue() {
        // The relationship is stored as text and must parse as an integer; otherwise
        // NumberFormatException is thrown.
        return Integer.parseInt(userEntity.getRelationShip());
    }

    public String getSex() {
        if (containsKey("SEX")) {
            return get("SEX").getValue();
        }
        return "1";
    }

    public int getSexValue() {
        // With no SEX label this parses the default "1" and returns 1.
        return Integer.parseInt(getSex());
    }

    public HomeUserEntity getUser() {
        return userEntity;
    }

    public String getUserId() {
        return userEntity.getId();
    }

    public String getUserName() {
        return userEntity.getName();
    }

    public String getWeight() {
        if (containsKey("WEIGHT")) {
            return get("WEIGHT").getValue();
        }
        return "60";
    }

    public String getWeightUnit() {
        if (containsKey("WEIGHT_UNIT")) {
            return get("WEIGHT_UNIT").getValue();
        }
        return "KG";
    }

    public boolean isMe() {
        // A member whose user row was not found counts as not self.
        return userEntity != null && userEntity.getIsOnlySelf() == 1;
    }
}
