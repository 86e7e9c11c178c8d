/*
 * Persists PhysicalBillEntity objects in the PHYSICAL_BILL SQLite table through greenDAO's
 * AbstractDao, keyed by the text GUID column, with an index on USERGUID. The static methods
 * create, drop and rebuild the table. The overridden hooks bind an entity into insert and update
 * statements and rebuild entities from cursor rows. All six columns are TEXT, CREATEDATE and
 * ISREPORT included, so every field is bound with bindString and read with getString.
 */
package com.welritor.rhealth.db.dao;

import android.database.Cursor;

import com.welritor.rhealth.db.entities.PhysicalBillEntity;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class PhysicalBillDao extends AbstractDao<PhysicalBillEntity, String> {
    public static final String TABLENAME = "PHYSICAL_BILL";

    public PhysicalBillDao(DaoConfig config) {
        super(config);
    }

    public PhysicalBillDao(DaoConfig config, AbstractDaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(android.database.sqlite.SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // The table name is spelled out here and in dropTable rather than taken from TABLENAME, so
        // a rename must change all three.
        db.execSQL("CREATE TABLE " + constraint
                + "PHYSICAL_BILL ("
                + "'GUID' TEXT PRIMARY KEY,"
                + "'USERGUID' TEXT,"
                + "'CREATEDATE' TEXT,"
                + "'BILLNO' TEXT,"
                + "'NOTE' TEXT,"
                + "'ISREPORT' TEXT);");
        // Indexing USERGUID serves lookups of bills by that column; the shared constraint string
        // also adds IF NOT EXISTS to the index when ifNotExists is true.
        db.execSQL("CREATE INDEX " + constraint + "IDX_PHYSICAL_BILL_USERGUID ON PHYSICAL_BILL (USERGUID);");
    }

    public static void dropTable(android.database.sqlite.SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "PHYSICAL_BILL";
        db.execSQL(sql);
    }

    public static void upgradeTable(android.database.sqlite.SQLiteDatabase db, int oldVersion, int newVersion) {
        // This comparison includes 41: a database at version 41 or lower has the table dropped and
        // recreated empty, while one at 42 keeps its rows.
        if (oldVersion <= 41) {
            dropTable(db, true);
            createTable(db, false);
        }
    }

    @Override
    protected void bindValues(android.database.sqlite.SQLiteStatement stmt, PhysicalBillEntity entity) {
        // Clearing first keeps values from a previously bound entity out of this statement.
        stmt.clearBindings();
        stmt.bindString(1, entity.getGuid());
        stmt.bindString(2, entity.getUserGuid());
        stmt.bindString(3, entity.getCreateDate());
        stmt.bindString(4, entity.getBillNo());
        stmt.bindString(5, entity.getNote());
        stmt.bindString(6, entity.getIsReport());
    }

    @Override
    protected String getKey(PhysicalBillEntity entity) {
        return entity != null ? entity.getGuid() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

    @Override
    protected PhysicalBillEntity readEntity(Cursor cursor, int offset) {
        PhysicalBillEntity entity = new PhysicalBillEntity();
        // Columns are read relative to offset; with offset 0, GUID comes from column 0 and
        // ISREPORT from column 5, matching bind index 6.
        entity.setGuid(cursor.getString(offset + 0));
        entity.setUserGuid(cursor.getString(offset + 1));
        entity.setCreateDate(cursor.getString(offset + 2));
        entity.setBillNo(cursor.getString(offset + 3));
        entity.setNote(cursor.getString(offset + 4));
        entity.setIsReport(cursor.getString(offset + 5));
        return entity;
    }

    @Override
    protected void readEntity(Cursor cursor, PhysicalBillEntity entity, int offset) {
        entity.setGuid(cursor.getString(offset + 0));
        entity.setUserGuid(cursor.getString(offset + 1));
        entity.setCreateDate(cursor.getString(offset + 2));
        entity.setBillNo(cursor.getString(offset + 3));
        entity.setNote(cursor.getString(offset + 4));
        entity.setIsReport(cursor.getString(offset + 5));
    }

    @Override
    protected String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    protected String updateKeyAfterInsert(PhysicalBillEntity entity, long rowId) {
        // The key is the entity's own GUID, so the row id returned by the insert is ignored.
        return entity.getGuid();
    }

    public static class Properties {
        /**
         * The first argument is the cursor column index and must match readEntity's offsets; true
         * marks guid as the primary key.
         */
        public final static Property guid = new Property(0, String.class, "guid", true, "GUID");
        public final static Property userGuid = new Property(1, String.class, "userGuid", false, "USERGUID");
        public final static Property createDate = new Property(2, String.class, "createDate", false, "CREATEDATE");
        public final static Property billNo = new Property(3, String.class, "billNo", false, "BILLNO");
        public final static Property note = new Property(4, String.class, "note", false, "NOTE");
        public final static Property isReport = new Property(5, String.class, "isReport", false, "ISREPORT");
    }
}
