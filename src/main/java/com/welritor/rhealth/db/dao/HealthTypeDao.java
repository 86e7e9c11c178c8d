/*
 * Persists HealthTypeEntity objects in the HEALTH_TYPE SQLite table through greenDAO's
 * AbstractDao, keyed by the text GUID column instead of a row id. The static methods manage the
 * table schema. The overridden hooks are what AbstractDao calls to bind an entity into insert and
 * update statements and to rebuild entities from cursor rows. The schema, the 1-based bind
 * indexes, the 0-based cursor offsets and the Properties ordinals must stay in the same order, so
 * FIRSTHEALTHTYPE is bind index 3, cursor offset+2 and ordinal 2.
 */
package com.welritor.rhealth.db.dao;

import android.database.Cursor;

import com.welritor.rhealth.db.entities.HealthTypeEntity;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class HealthTypeDao extends AbstractDao<HealthTypeEntity, String> {
    /**
     * The CREATE and DROP statements below spell the table name out instead of using this
     * constant, so a rename must change all three.
     */
    public static final String TABLENAME = "HEALTH_TYPE";

    public HealthTypeDao(DaoConfig config) {
        super(config);
    }

    public HealthTypeDao(DaoConfig config, AbstractDaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(android.database.sqlite.SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the SQL reads CREATE TABLE IF NOT EXISTS HEALTH_TYPE, which does
        // nothing when the table already exists.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint
                + "HEALTH_TYPE ("
                + "'GUID' TEXT PRIMARY KEY ,"
                + "'USERID' TEXT NOT NULL,"
                + "'FIRSTHEALTHTYPE' TEXT ,"
                + "'SECONDHEALTHTYPE' TEXT,"
                + "'THIRDHEALTHTYPE' TEXT,"
                + "'CREATETIME' INTEGER);");
    }

    public static void dropTable(android.database.sqlite.SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "HEALTH_TYPE";
        db.execSQL(sql);
    }

    public static void upgradeTable(android.database.sqlite.SQLiteDatabase db, int oldVersion, int newVersion) {
        // A stored schema version below 39 loses the table and every row in it: the table is
        // dropped if present and recreated empty, which is why createTable can pass false. At 39
        // or higher nothing changes, and newVersion is not read.
        if (oldVersion < 39) {
            dropTable(db, true);
            createTable(db, false);
        }
    }

    @Override
    protected void bindValues(android.database.sqlite.SQLiteStatement stmt, HealthTypeEntity entity) {
        // The statement is reused across entities, and clearing it stops a previous entity's
        // values from carrying over. Android's bindString rejects null, so the three type columns
        // are bound only when set and left as NULL otherwise; USERID is NOT NULL in the schema.
        stmt.clearBindings();
        stmt.bindString(1, entity.getGuid());
        stmt.bindString(2, entity.getUserId());
        String firstHealthType = entity.getFirstHealthType();
        if (firstHealthType != null) {
            stmt.bindString(3, firstHealthType);
        }
        String secondHealthType = entity.getSecondHealthType();
        if (secondHealthType != null) {
            stmt.bindString(4, secondHealthType);
        }
        String thirdHealthType = entity.getThirdHealthType();
        if (thirdHealthType != null) {
            stmt.bindString(5, thirdHealthType);
        }
        stmt.bindLong(6, entity.getCreateTime());
    }

    @Override
    protected String getKey(HealthTypeEntity entity) {
        // A null entity yields a null key instead of throwing; otherwise the GUID is the key
        // AbstractDao tracks the entity by for updates and deletes.
        return entity != null ? entity.getGuid() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

    @Override
    protected HealthTypeEntity readEntity(Cursor cursor, int offset) {
        HealthTypeEntity entity = new HealthTypeEntity();
        // Columns are read relative to offset so the mapping also works when these columns start
        // partway along a wider cursor; with offset 4, GUID comes from column 4 and CREATETIME
        // from column 9.
        entity.setGuid(cursor.getString(offset + 0));
        entity.setUserId(cursor.getString(offset + 1));
        entity.setFirstHealthType(cursor.getString(offset + 2));
        entity.setSecondHealthType(cursor.getString(offset + 3));
        entity.setThirdHealthType(cursor.getString(offset + 4));
        entity.setCreateTime(cursor.getLong(offset + 5));
        return entity;
    }

    @Override
    protected void readEntity(Cursor cursor, HealthTypeEntity entity, int offset) {
        // Refills an existing entity in place with the same mapping as the overload above, so the
        // two must change together.
        entity.setGuid(cursor.getString(offset + 0));
        entity.setUserId(cursor.getString(offset + 1));
        entity.setFirstHealthType(cursor.getString(offset + 2));
        entity.setSecondHealthType(cursor.getString(offset + 3));
        entity.setThirdHealthType(cursor.getString(offset + 4));
        entity.setCreateTime(cursor.getLong(offset + 5));
    }

    @Override
    protected String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    protected String updateKeyAfterInsert(HealthTypeEntity entity, long rowId) {
        // The key is the entity's own GUID, so the SQLite row id returned by the insert is ignored
        // and the entity keeps the key it already had.
        return entity.getGuid();
    }

    public static class Properties {
        public final static Property guid = new Property(0, String.class, "guid", true, "GUID");
        public final static Property userId = new Property(1, String.class, "userId", false, "USERID");
        public final static Property firstHealthType = new Property(2, String.class, "firstHealthType", false, "FIRSTHEALTHTYPE");
        public final static Property secondHealthType = new Property(3, String.class, "secondHealthType", false, "SECONDHEALTHTYPE");
        public final static Property thirdHealthType = new Property(4, String.class, "thirdHealthType", false, "THIRDHEALTHTYPE");
        public final static Property createtime = new Property(5, Long.class, "createtime", false, "CREATETIME");
    }
}
