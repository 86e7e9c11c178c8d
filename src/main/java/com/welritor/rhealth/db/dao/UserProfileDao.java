/*
 * Maps UserProfile objects to the UserProfile table through greenDAO, one row per user id, key and
 * value, with an auto-incremented numeric _id. The schema calls are static. AbstractDao calls the
 * overridden methods to bind a row on write, to read it back from a cursor and to recover its key.
 * The column positions in bindValues and readEntity follow the ordinals in Properties and the
 * order of the CREATE TABLE statement.
 */
package com.welritor.rhealth.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.welritor.rhealth.db.entities.UserProfile;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** DAO for table UserProfile. */
public class UserProfileDao extends AbstractDao<UserProfile, Long> {

    public static final String TABLENAME = "UserProfile";

    /**
     * Properties of entity UserProfile.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     * */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property userid = new Property(1, Long.class, "userid", false, "USERID");
        public final static Property key = new Property(2, String.class, "key", false, "KEY");
        public final static Property value = new Property(3, Long.class, "value", false, "VALUE");
    }


    public UserProfileDao(DaoConfig config) {
        super(config);
    }

    public UserProfileDao(DaoConfig config, AbstractDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" +
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'USERID' INTEGER NOT NULL ," + // 1: userid
                "'KEY' TEXT NOT NULL," + // 2: key
                "'VALUE' TEXT NOT NULL);"); // 3: value


        // The index speeds queries filtered on USERID. With ifNotExists, this statement and the
        // table statement are both skipped when their objects already exist.
        db.execSQL("CREATE INDEX " + constraint + "IDX_UserProfile_USERID ON " + TABLENAME + " (USERID" + ");");

    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
        db.execSQL(sql);
    }

    public static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Versions below 38 are rebuilt and lose their rows. An upgrade from 37 recreates the
        // table, while one from 38 keeps it.
        if (oldVersion < 38) {
            dropTable(db, true);
            createTable(db, false);
        }
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, UserProfile entity) {
        stmt.clearBindings();

        // A null id leaves parameter 1 unbound after clearBindings, so it is inserted as NULL and
        // SQLite assigns the next AUTOINCREMENT value. A set id is written as given.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getUserId());
        stmt.bindString(3, entity.getKey());
        stmt.bindString(4, entity.getValue());
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : Long.valueOf(cursor.getLong(offset + 0));
    }

    /** @inheritdoc */
    @Override
    protected UserProfile readEntity(Cursor cursor, int offset) {
        UserProfile entity = new UserProfile();
        // The id is read as null when the column is NULL, matching readKey. The other three
        // columns are declared NOT NULL and are read directly.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.getLong(offset + 1));
        entity.setKey(cursor.getString(offset + 2));
        entity.setValue(cursor.getString(offset + 3));
        return entity;
    }

    /** @inheritdoc */
    @Override
    protected void readEntity(Cursor cursor, UserProfile entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.getLong(offset + 1));
        entity.setKey(cursor.getString(offset + 2));
        entity.setValue(cursor.getString(offset + 3));
    }

    /**
     * Because _id is an INTEGER PRIMARY KEY it is the SQLite row id. The row id returned by the
     * insert is copied into the entity so its key matches the stored row.
     */
    @Override
    protected Long updateKeyAfterInsert(UserProfile entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    protected Long getKey(UserProfile entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

}
