/*
 * Maps DeviceEntity objects to the SQLite table Device for greenDAO. Static methods create, drop
 * and upgrade the table and its KEY and TYPE indexes. The overrides bind entity fields into insert
 * and update statements, read rows back by column offset, and store the generated key on the
 * entity. One column order ties these together: the Properties ordinal, the CREATE TABLE position,
 * the bind index (ordinal + 1) and the cursor offset (offset + ordinal). Changing a column means
 * changing all four.
 */
package com.welritor.rhealth.library.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.welritor.rhealth.library.db.entity.DeviceEntity;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "Device".
 */
public class DeviceDao extends AbstractDao<DeviceEntity, Long> {

    public static final String TABLENAME = "Device";

    /**
     * Properties of entity DeviceEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Property arguments are ordinal, Java type, property name, primary-key flag and column
         * name; the ordinal must match the cursor offset used in readEntity.
         */
        public final static Property Id = new Property(0, Long.class, "Id", true, "_id");
        public final static Property DeviceName = new Property(1, String.class, "DeviceName", false, "DEVICENAME");
        public final static Property DeviceAddress = new Property(2, String.class, "DeviceAddress", false, "DEVICEADDRESS");
        public final static Property Type = new Property(3, Integer.class, "Type", false, "TYPE");
        public final static Property Key = new Property(4, String.class, "Key", false, "KEY");
        public final static Property Name = new Property(5, String.class, "Name", false, "NAME");
        public final static Property Group = new Property(6, Integer.class, "Group", false, "GROUP");
        public final static Property UserDate = new Property(7, Long.class, "UserDate", false, "USERDATE");
    }


    public DeviceDao(DaoConfig config) {
        super(config);
    }

    public DeviceDao(DaoConfig config, AbstractDaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The same prefix goes on the table and both indexes, so with true an existing schema is
        // left as is and nothing fails.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // DEVICEADDRESS, TYPE and KEY are NOT NULL, so an insert without them is rejected by
        // SQLite.
        db.execSQL("CREATE TABLE " + constraint + "'Device' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: Id
                "'DEVICENAME' TEXT," + // 1: DeviceName
                "'DEVICEADDRESS' TEXT NOT NULL ," + // 2: DeviceAddress
                "'TYPE' INTEGER NOT NULL ," + // 3: Type
                "'KEY' TEXT NOT NULL," + // 4: Key
                "'NAME' TEXT," + // 5: Name
                "'GROUP' INTEGER," + // 6: Group
                "'USERDATE' INTEGER);"); // 7: UserDate
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_Device_KEY ON Device"
                +" (KEY);");
        db.execSQL("CREATE INDEX " + constraint + "IDX_Device_TYPE ON Device"
                + " (TYPE);");
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // DROP TABLE also removes the table's indexes in SQLite, which is why upgradeTable can
        // recreate both indexes without IF NOT EXISTS.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'Device'";
        db.execSQL(sql);
    }

    public static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Any schema older than 40 loses every Device row. For example, 38 to 41 drops and
        // recreates the table, while 40 to 41 keeps its data.
        if (oldVersion < 40) {
            dropTable(db, true);
            // false is enough because the table was just dropped.
            createTable(db, false);
        }

    }

    @Override
    protected void bindValues(SQLiteStatement stmt, DeviceEntity entity) {
        // The compiled statement may be reused, so old bindings are cleared; slots skipped below
        // (Id, Name) are then bound as NULL rather than with the previous entity's value.
        stmt.clearBindings();

        Long Id = entity.getId();
        // Leaving slot 1 NULL on a new entity lets AUTOINCREMENT assign the _id.
        if (Id != null) {
            stmt.bindLong(1, Id);
        }

        // bindString throws IllegalArgumentException on null, so the nullable name is bound only
        // when set; the other string fields must be non-null here.
        stmt.bindString(2, entity.getDeviceName());
        stmt.bindString(3, entity.getDeviceAddress());
        // Bind indexes are 1-based, one past each column's ordinal: TYPE is ordinal 3 and so index
        // 4.
        stmt.bindLong(4, entity.getType());
        stmt.bindString(5, entity.getKey());
        String Name = entity.getName();
        if (Name != null) {
            stmt.bindString(6, Name);
        }
        stmt.bindLong(7, entity.getGroup());
        stmt.bindLong(8, entity.getUserDate());
    }

    @Override
    protected Long getKey(DeviceEntity entity) {
        // A null entity has no key, so null is returned rather than throwing.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        // true declares the entity mutable, so greenDAO may refill an existing instance through
        // the in-place readEntity overload and set its id after insert.
        return true;
    }

    @Override
    protected DeviceEntity readEntity(Cursor cursor, int offset) {
        // offset is the cursor index of the Device _id column, so rows joined after other columns
        // still map: with offset 3, KEY is read from column 7.
        DeviceEntity entity = new DeviceEntity();
        // The isNull check keeps a NULL _id as null rather than turning it into 0.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDeviceName(cursor.getString(offset + 1));
        entity.setDeviceAddress(cursor.getString(offset + 2));
        entity.setType(cursor.getInt(offset + 3));
        entity.setKey(cursor.getString(offset + 4));
        entity.setName(cursor.getString(offset + 5));
        entity.setGroup(cursor.getInt(offset + 6));
        entity.setUserDate(cursor.getLong(offset + 7));
        return entity;
    }

    @Override
    protected void readEntity(Cursor cursor, DeviceEntity entity, int offset) {
        // Same mapping as the overload above, written into an existing instance; the two must
        // change together.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDeviceName(cursor.getString(offset + 1));
        entity.setDeviceAddress(cursor.getString(offset + 2));
        entity.setType(cursor.getInt(offset + 3));
        entity.setKey(cursor.getString(offset + 4));
        entity.setName(cursor.getString(offset + 5));
        entity.setGroup(cursor.getInt(offset + 6));
        entity.setUserDate(cursor.getLong(offset + 7));
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    protected Long updateKeyAfterInsert(DeviceEntity entity, long rowId) {
        // The rowid returned by the insert becomes the entity's id, since an INTEGER PRIMARY KEY
        // column is SQLite's rowid.
        entity.setId(rowId);
        return rowId;
    }
}
