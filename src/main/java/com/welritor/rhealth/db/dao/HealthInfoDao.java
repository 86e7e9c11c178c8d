/*
 * Maps HealthInfoEntity objects to FAMILY_USER_HEALTH rows keyed by a GUID string. Each row holds
 * a health type, a key/value/unit reading, two INTEGER timestamps, a filter value and the owning
 * user id. DaoMaster calls the static methods to create, drop or upgrade the table, and creation
 * also adds three indexes beside the primary key. AbstractDao calls the instance methods, which
 * bind and read columns in Property ordinal order. An upgrade from any version below 44 drops and
 * recreates the table, so stored readings are lost in such an upgrade.
 */
package com.welritor.rhealth.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.welritor.rhealth.db.entities.HealthInfoEntity;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class HealthInfoDao extends AbstractDao<HealthInfoEntity, String> {

    public static final String TABLENAME = "FAMILY_USER_HEALTH";
    public static final String INDEXNAME = "IDX_" + TABLENAME + "_GUID";

    /**
     * Ordinals fix column positions: the bind index is the ordinal plus one, and the cursor column
     * is the offset plus the ordinal.
     */
    public static class Properties {
        public static final Property guid = new Property(0, String.class, "guid", true, "GUID");
        public static final Property healthtype = new Property(1, String.class, "healthtype", false, "HEALTHTYPE");

        public static final Property key = new Property(2, String.class, "key", false, "KEY");
        public static final Property value = new Property(3, String.class, "value", false, "VALUE");
        public static final Property unit = new Property(4, String.class, "unit", false, "UNIT");

        /**
         * Both dates are stored as INTEGER columns and bound with bindLong.
         */
        public static final Property createdate = new Property(5, Long.class, "createdate", false, "CREATEDATE");
        public static final Property updatedate = new Property(6, Long.class, "updatedate", false, "UPDATEDATE");
        public static final Property createFilter = new Property(7, Long.class, "createFilter", false, "CREATEFILTER");
        public static final Property userId = new Property(8, String.class, "userId", false, "USERID");

    }

    public HealthInfoDao(DaoConfig config) {
        super(config);
    }

    public HealthInfoDao(DaoConfig config, AbstractDaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists set, the table and every index are skipped if present instead of
        // failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + TABLENAME + " ("
                + "'GUID' TEXT PRIMARY KEY ,"
                + "'HEALTHTYPE' TEXT NOT NULL,"
                + "'KEY' TEXT ,"
                + "'VALUE' TEXT,"
                + "'UNIT' TEXT,"
                + "'CREATEDATE' INTEGER,"
                + "'UPDATEDATE' INTEGER,"
                + "'CREATEFILTER' TEXT,"
                + "'USERID' TEXT);");

        // Indexes on CREATEFILTER, USERID and CREATEDATE serve queries that filter or sort on
        // these columns.
        db.execSQL("CREATE INDEX " + constraint + "IDX__" + TABLENAME + "_CREATEFILTER"
                + " ON " + TABLENAME + " (CREATEFILTER);");
        db.execSQL("CREATE INDEX " + constraint + "IDX_" + TABLENAME + "_USERID"
                + " ON " + TABLENAME + " (USERID);");
        db.execSQL("CREATE INDEX " + constraint + "IDX_FAMILY_USER_HEALTH_CREATEDATE"
                + " ON FAMILY_USER_HEALTH (CREATEDATE);");
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists set, a missing table causes no error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + TABLENAME;
        db.execSQL(sql);
    }

    public static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrading from 43 to 44 rebuilds the table. Once the database is at 44, later upgrades
        // leave the table alone unless this bound is raised.
        if (oldVersion < 44) {
            dropTable(db, true);
            createTable(db, false);
        }
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, HealthInfoEntity entity) {
        // Clears earlier values so that optional columns skipped below are stored as NULL instead
        // of the previous entity's values.
        stmt.clearBindings();

        // GUID and HEALTHTYPE must be non-null, because bindString rejects null; other null strings stay unbound (NULL).
        stmt.bindString(1, entity.getGuid());
        stmt.bindString(2, entity.getHealthtype());
        if (entity.getKey() != null) stmt.bindString(3, entity.getKey());
        if (entity.getValue() != null) stmt.bindString(4, entity.getValue());
        if (entity.getUnit() != null) stmt.bindString(5, entity.getUnit());
        // The two dates are bound every time, unlike the optional strings.
        stmt.bindLong(6, entity.getCreatedate());
        stmt.bindLong(7, entity.getUpdatedate());
        if (entity.getCreateFilter() != null) stmt.bindString(8, entity.getCreateFilter());
        // Bound unconditionally with bindString, so userId must be non-null, like GUID and
        // HEALTHTYPE.
        stmt.bindString(9, entity.getUserId());

    }

    @Override
    protected String getKey(HealthInfoEntity entity) {
        // A null entity gives a null key.
        String guid = entity != null ? entity.getGuid() : null;
        return guid;
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Reports that an existing instance can be refilled in place by the three-argument
        // readEntity.
        return true;
    }

    @Override
    protected HealthInfoEntity readEntity(Cursor cursor, int offset) {
        // offset is the first column of this entity in the cursor; the nine reads follow the
        // ordinals 0 to 8.
        HealthInfoEntity entity = new HealthInfoEntity();
        entity.setGuid(cursor.getString(offset + 0));
        entity.setHealthtype(cursor.getString(offset + 1));
        entity.setKey(cursor.getString(offset + 2));
        entity.setValue(cursor.getString(offset + 3));
        entity.setUnit(cursor.getString(offset + 4));
        entity.setCreatedate(cursor.getLong(offset + 5));
        entity.setUpdatedate(cursor.getLong(offset + 6));
        entity.setCreateFilter(cursor.getString(offset + 7));
        entity.setUserId(cursor.getString(offset + 8));
        return entity;
    }

    @Override
    protected void readEntity(Cursor cursor, HealthInfoEntity entity, int offset) {
        entity.setGuid(cursor.getString(offset + 0));
        entity.setHealthtype(cursor.getString(offset + 1));
        entity.setKey(cursor.getString(offset + 2));
        entity.setValue(cursor.getString(offset + 3));
        entity.setUnit(cursor.getString(offset + 4));
        entity.setCreatedate(cursor.getLong(offset + 5));
        entity.setUpdatedate(cursor.getLong(offset + 6));
        entity.setCreateFilter(cursor.getString(offset + 7));
        entity.setUserId(cursor.getString(offset + 8));
    }

    @Override
    protected String readKey(Cursor cursor, int offset) {
        // Returns null when the GUID column is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    protected String updateKeyAfterInsert(HealthInfoEntity entity, long rowId) {
        // The key is the caller-supplied GUID, so the SQLite row id is not used.
        return entity.getGuid();
    }
}
