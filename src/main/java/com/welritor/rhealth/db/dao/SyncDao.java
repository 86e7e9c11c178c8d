/*
 * Maps SyncEntity objects to the SYNC_DATE table through greenDAO. Each row pairs a text id with a
 * unique KEY, an UPDATED value and an optional PROGRESS. The static createTable, dropTable and
 * upgradeTable calls manage the schema. AbstractDao calls the overridden bind and read methods
 * when it writes or loads rows. All of them depend on one column order (_id, KEY, UPDATED,
 * PROGRESS), which must match the ordinals in Properties.
 */
package com.welritor.rhealth.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.welritor.rhealth.db.entities.SyncEntity;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** DAO for table SYNC_DATE. */
public class SyncDao extends AbstractDao<SyncEntity, String> {

    public static final String TABLENAME = "SYNC_DATE";

    /**
     * Properties of entity SyncEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     * */
    public static class Properties {
        /**
         * These ordinals are the column positions used by bindValues (ordinal plus one) and by
         * readEntity (offset plus ordinal). Reordering one without the others shifts values into
         * the wrong columns.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "_id");
        public final static Property key = new Property(1, String.class, "key", false, "KEY");
        public final static Property updated = new Property(2, String.class, "updated", false, "UPDATED");
        public final static Property progress = new Property(3, Integer.class, "progress", false, "PROGRESS");
    }


    public SyncDao(DaoConfig config) {
        super(config);
    }

    public SyncDao(DaoConfig config, AbstractDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists both the table and index statements do nothing when the objects already
        // exist, so the same call serves first creation and repeated setup.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + TABLENAME + " (" +
                "'_id' TEXT PRIMARY KEY," + // 0: id
                "'KEY' TEXT NOT NULL UNIQUE," + // 1: key
                "'UPDATED' INTEGER NOT NULL," + // 2: updated
                "'PROGRESS' INTEGER);"); // 3: progress


        db.execSQL("CREATE INDEX " + constraint + "IDX_KEY ON " + TABLENAME + " (KEY" + ");");

    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + TABLENAME;
        db.execSQL(sql);
    }

    public static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any schema at version 43 or older is rebuilt rather than migrated, so its rows are lost.
        // For example, an upgrade from 43 recreates the table, while one from 44 leaves it as it
        // is.
        if (oldVersion <= 43) {
            dropTable(db, true);
            createTable(db, false);
        }
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, SyncEntity entity) {
        // Clearing first makes sure no value from the previous row stays bound on the reused
        // statement.
        stmt.clearBindings();
        stmt.bindString(1, entity.getId());
        stmt.bindString(2, entity.getKey());
        stmt.bindLong(3, entity.getUpdated());
        stmt.bindLong(4, entity.getProgress());
    }

    @Override
    protected String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    /** @inheritdoc */
    @Override
    protected SyncEntity readEntity(Cursor cursor, int offset) {
        SyncEntity entity = new SyncEntity();
        entity.setId(cursor.getString(offset + 0));
        entity.setKey(cursor.getString(offset + 1));
        entity.setUpdated(cursor.getLong(offset + 2));
        entity.setProgress(cursor.getInt(offset + 3));
        return entity;
    }

    /** @inheritdoc */
    @Override
    protected void readEntity(Cursor cursor, SyncEntity entity, int offset) {
        entity.setId(cursor.getString(offset + 0));
        entity.setKey(cursor.getString(offset + 1));
        entity.setUpdated(cursor.getLong(offset + 2));
        entity.setProgress(cursor.getInt(offset + 3));
    }

    /**
     * The key is the text _id supplied by the entity, not the SQLite row id. The row id is
     * therefore ignored and the entity's own id is returned unchanged.
     */
    @Override
    protected String updateKeyAfterInsert(SyncEntity entity, long rowId) {
        return entity.getId();
    }

    @Override
    protected String getKey(SyncEntity entity) {
        return entity != null ? entity.getId() : null;
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

}
