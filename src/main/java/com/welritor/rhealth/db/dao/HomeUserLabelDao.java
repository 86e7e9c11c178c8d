/*
 * Persists HomeUserLabelEntity rows, each holding a KEY and VALUE pair, in the HOME_USER_LABELS
 * SQLite table through greenDAO's AbstractDao, keyed by the text GUID column, with an index on
 * USERID. The static methods create, drop and rebuild the table and its index. The overridden
 * hooks bind an entity into insert and update statements and rebuild entities from cursor rows.
 * The six columns keep one order across the schema, the 1-based bind indexes, the 0-based cursor
 * offsets and the Properties ordinals.
 */
package com.welritor.rhealth.db.dao;

import android.database.Cursor;

import com.welritor.rhealth.db.entities.HomeUserLabelEntity;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class HomeUserLabelDao extends AbstractDao<HomeUserLabelEntity, String> {
    /**
     * The SQL below spells the table name out instead of using this constant, so a rename must
     * change every statement.
     */
    public static final String TABLENAME = "HOME_USER_LABELS";

    public HomeUserLabelDao(DaoConfig config) {
        super(config);
    }

    public HomeUserLabelDao(DaoConfig config, AbstractDaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(android.database.sqlite.SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint
                + "HOME_USER_LABELS ("
                + "'GUID' TEXT PRIMARY KEY ,"
                + "'KEY' TEXT ,"
                + "'VALUE' TEXT,"
                + "'CREATEDATE' INTEGER,"
                + "'UPDATEDATE' INTEGER,"
                + "'USERID' TEXT);");
        // The index serves queries that filter labels by USERID. The same constraint string is
        // reused, so with ifNotExists true both the table and the index are skipped when they
        // already exist.
        db.execSQL("CREATE INDEX " + constraint + "IDX_HOME_USER_LABELS_USERID ON HOME_USER_LABELS (USERID);");
    }

    public static void dropTable(android.database.sqlite.SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "HOME_USER_LABELS";
        db.execSQL(sql);
    }

    public static void upgradeTable(android.database.sqlite.SQLiteDatabase db, int oldVersion, int newVersion) {
        // A stored schema version below 38 drops the table if present and recreates it empty.
        // SQLite drops a table's indexes along with it, which is why createTable can pass false
        // without the CREATE INDEX failing.
        if (oldVersion < 38) {
            dropTable(db, true);
            createTable(db, false);
        }
    }

    @Override
    protected void bindValues(android.database.sqlite.SQLiteStatement stmt, HomeUserLabelEntity entity) {
        // Clearing first keeps values from a previously bound entity out of this statement.
        stmt.clearBindings();
        stmt.bindString(1, entity.getGuid());
        stmt.bindString(2, entity.getKey());
        stmt.bindString(3, entity.getValue());
        // CREATEDATE and UPDATEDATE are INTEGER columns bound with bindLong, while KEY, VALUE and
        // USERID go through bindString.
        stmt.bindLong(4, entity.getCreatedate());
        stmt.bindLong(5, entity.getUpdatedate());
        stmt.bindString(6, entity.getUserId());
    }

    @Override
    protected String getKey(HomeUserLabelEntity entity) {
        return entity != null ? entity.getGuid() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

    @Override
    protected HomeUserLabelEntity readEntity(Cursor cursor, int offset) {
        HomeUserLabelEntity entity = new HomeUserLabelEntity();
        // Reads mirror the bind order shifted by one: CREATEDATE, bound at index 4, is read from
        // offset+3.
        entity.setGuid(cursor.getString(offset + 0));
        entity.setKey(cursor.getString(offset + 1));
        entity.setValue(cursor.getString(offset + 2));
        entity.setCreatedate(cursor.getLong(offset + 3));
        entity.setUpdatedate(cursor.getLong(offset + 4));
        entity.setUserId(cursor.getString(offset + 5));
        return entity;
    }

    @Override
    protected void readEntity(Cursor cursor, HomeUserLabelEntity entity, int offset) {
        entity.setGuid(cursor.getString(offset + 0));
        entity.setKey(cursor.getString(offset + 1));
        entity.setValue(cursor.getString(offset + 2));
        entity.setCreatedate(cursor.getLong(offset + 3));
        entity.setUpdatedate(cursor.getLong(offset + 4));
        entity.setUserId(cursor.getString(offset + 5));
    }

    @Override
    protected String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    protected String updateKeyAfterInsert(HomeUserLabelEntity entity, long rowId) {
        // The key is the entity's own GUID, so the row id returned by the insert is ignored.
        return entity.getGuid();
    }

    public static class Properties {
        public final static Property guid = new Property(0, String.class, "guid", true, "GUID");
        public final static Property key = new Property(1, String.class, "key", false, "KEY");
        public final static Property value = new Property(2, String.class, "value", false, "VALUE");
        public final static Property createdate = new Property(3, Long.class, "createdate", false, "CREATEDATE");
        public final static Property updatedate = new Property(4, Long.class, "updatedate", false, "UPDATEDATE");
        public final static Property userId = new Property(5, String.class, "userId", false, "USERID");
    }

}
