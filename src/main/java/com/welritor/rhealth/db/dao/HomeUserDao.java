/*
 * Persists HomeUserEntity objects in the HomeUser SQLite table through greenDAO's AbstractDao,
 * keyed by the text ID column. The static methods build, drop and rebuild the table using
 * TABLENAME, and the overridden hooks bind an entity into insert and update statements and rebuild
 * entities from cursor rows. Every column except the primary key is declared NOT NULL. The seven
 * columns keep one order across the schema, bind indexes 1 to 7, cursor offsets 0 to 6 and the
 * Properties ordinals.
 */
package com.welritor.rhealth.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.welritor.rhealth.db.entities.HomeUserEntity;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class HomeUserDao extends AbstractDao<HomeUserEntity, String> {

    public static final String TABLENAME = "HomeUser";

    /**
     * Properties of entity HomeUserEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument of each Property is its column index and must match the offsets in
         * readEntity; true marks id as the primary key.
         */
        public final static Property id = new Property(0, String.class, "id", true, "ID");
        public final static Property name = new Property(1, String.class, "name", false, "NAME");
        public final static Property relationShip = new Property(2, String.class, "relationShip", false, "RELATIONSHIP");
        public final static Property isOnlySelf = new Property(3, Integer.class, "isOnlySelf", false, "ISONLYSELF");
        public final static Property created = new Property(4, Long.class, "created", false, "CREATED");
        public final static Property updated = new Property(5, Long.class, "updated", false, "UPDATED");
        public final static Property status = new Property(6, String.class, "status", false, "STATUS");
    }

    public HomeUserDao(DaoConfig config) {
        super(config);
    }

    public HomeUserDao(DaoConfig config, AbstractDaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Here the name comes from TABLENAME, quoted, so changing the constant renames the table
        // in both createTable and dropTable.
        db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' ("
                + "'ID' TEXT PRIMARY KEY ," // 0: id
                + "'NAME' TEXT NOT NULL ," // 1: name
                + "'RELATIONSHIP' TEXT NOT NULL," // 2: relationShip
                + "'ISONLYSELF' INTEGER NOT NULL," // 3: isOnlySelf
                + "'CREATED' INTEGER NOT NULL," // 4: created
                + "'UPDATED' INTEGER NOT NULL," // 5: updated
                + "'STATUS' TEXT NOT NULL);"); // 6: status

    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
        db.execSQL(sql);
    }

    /**
     * Update database
     */
    public static void upgradeTable(SQLiteDatabase db, int oldVersion, @SuppressWarnings("unused") int newVersion) {
        // A stored schema version below 38 drops the table if present and recreates it empty,
        // discarding every home user row; versions 38 and up are left untouched.
        if (oldVersion < 38) {
            dropTable(db, true);
            createTable(db, false);
        }
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, HomeUserEntity entity) {
        // Clearing first keeps values bound for a previous entity out of this statement, since
        // AbstractDao reuses its prepared statements.
        stmt.clearBindings();

        // Bind indexes are 1-based in schema order, so ID is 1 and STATUS is 7; each value has to
        // be non-null to satisfy the NOT NULL columns.
        stmt.bindString(1, entity.getId());
        stmt.bindString(2, entity.getName());
        stmt.bindString(3, entity.getRelationShip());
        // isOnlySelf goes into an INTEGER column through bindLong and comes back through getInt in
        // readEntity.
        stmt.bindLong(4, entity.getIsOnlySelf());
        stmt.bindLong(5, entity.getCreated());
        stmt.bindLong(6, entity.getUpdated());
        stmt.bindString(7, entity.getStatus());
    }

    @Override
    protected String getKey(HomeUserEntity entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

    @Override
    protected HomeUserEntity readEntity(Cursor cursor, int offset) {
        HomeUserEntity entity = new HomeUserEntity();
        // Only the id column is checked for NULL before reading; with offset 2, id comes from
        // cursor column 2 and status from column 8.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0)); // id
        entity.setName(cursor.getString(offset + 1)); // name
        entity.setRelationShip(cursor.getString(offset + 2)); // relationShip
        entity.setIsOnlySelf(cursor.getInt(offset + 3)); // isOnlySelf
        entity.setCreated(cursor.getLong(offset + 4)); // created
        entity.setUpdated(cursor.getLong(offset + 5)); // updated
        entity.setStatus(cursor.getString(offset + 6)); // status
        return entity;
    }

    @Override
    protected void readEntity(Cursor cursor, HomeUserEntity entity, int offset) {
        // Refills an existing entity in place with the same mapping as the overload above, so the
        // two must change together.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0)); // id
        entity.setName(cursor.getString(offset + 1)); // name
        entity.setRelationShip(cursor.getString(offset + 2)); // relationShip
        entity.setIsOnlySelf(cursor.getInt(offset + 3)); // isOnlySelf
        entity.setCreated(cursor.getLong(offset + 4)); // created
        entity.setUpdated(cursor.getLong(offset + 5)); // updated
        entity.setStatus(cursor.getString(offset + 6)); // status
    }

    @Override
    protected String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    protected String updateKeyAfterInsert(HomeUserEntity entity, long rowId) {
        // The key is the entity's own id, so the row id returned by the insert is ignored.
        return entity.getId();
    }

}
