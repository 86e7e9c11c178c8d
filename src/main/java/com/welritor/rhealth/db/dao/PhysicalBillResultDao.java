/*
 * Persists PhysicalBillResultEntity rows, each holding a KEY and VALUE pair plus an indexed
 * PHYSICAL_BILL_GUID value, in the PHYSICAL_BILL_RESULT SQLite table through greenDAO's
 * AbstractDao, keyed by the text GUID column. The static methods manage the table. The overridden
 * hooks bind an entity into insert and update statements and rebuild entities from cursor rows.
 * The four columns keep the same order throughout.
 */
package com.welritor.rhealth.db.dao;

import android.database.Cursor;

import com.welritor.rhealth.db.entities.PhysicalBillResultEntity;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class PhysicalBillResultDao extends AbstractDao<PhysicalBillResultEntity, String> {
    public static final String TABLENAME = "PHYSICAL_BILL_RESULT";

    public PhysicalBillResultDao(DaoConfig config) {
        super(config);
    }

    public PhysicalBillResultDao(DaoConfig config, AbstractDaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(android.database.sqlite.SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint
                + "PHYSICAL_BILL_RESULT ("
                + "'GUID' TEXT PRIMARY KEY,"
                + "'PHYSICAL_BILL_GUID' TEXT,"
                + "'KEY' TEXT,"
                + "'VALUE' TEXT);");
        // The index covers PHYSICAL_BILL_GUID so queries filtering results by that column need not
        // scan the table; SQLite drops it with the table, so the rebuild in upgradeTable can
        // create it again without IF NOT EXISTS.
        db.execSQL("CREATE INDEX " + constraint + "IDX_PHYSICAL_BILL_GUID ON PHYSICAL_BILL_RESULT (PHYSICAL_BILL_GUID);");
    }

    public static void dropTable(android.database.sqlite.SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "PHYSICAL_BILL_RESULT";
        db.execSQL(sql);
    }

    public static void upgradeTable(android.database.sqlite.SQLiteDatabase db, int oldVersion, int newVersion) {
        // Uses the same threshold as PhysicalBillDao.upgradeTable: at version 41 or lower the
        // table is dropped and recreated empty, discarding its rows.
        if (oldVersion <= 41) {
            dropTable(db, true);
            createTable(db, false);
        }
    }

    @Override
    protected void bindValues(android.database.sqlite.SQLiteStatement stmt, PhysicalBillResultEntity entity) {
        // Clearing first keeps values from a previously bound entity out of this statement.
        stmt.clearBindings();
        stmt.bindString(1, entity.getGuid());
        stmt.bindString(2, entity.getBillGuid());
        stmt.bindString(3, entity.getKey());
        stmt.bindString(4, entity.getValue());
    }

    @Override
    protected String getKey(PhysicalBillResultEntity entity) {
        return entity != null ? entity.getGuid() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

    @Override
    protected PhysicalBillResultEntity readEntity(Cursor cursor, int offset) {
        PhysicalBillResultEntity entity = new PhysicalBillResultEntity();
        // Read order is the bind order minus one: PHYSICAL_BILL_GUID, bound at index 2, is read
        // from offset+1 into billGuid.
        entity.setGuid(cursor.getString(offset + 0));
        entity.setBillGuid(cursor.getString(offset + 1));
        entity.setKey(cursor.getString(offset + 2));
        entity.setValue(cursor.getString(offset + 3));
        return entity;
    }

    @Override
    protected void readEntity(Cursor cursor, PhysicalBillResultEntity entity, int offset) {
        entity.setGuid(cursor.getString(offset + 0));
        entity.setBillGuid(cursor.getString(offset + 1));
        entity.setKey(cursor.getString(offset + 2));
        entity.setValue(cursor.getString(offset + 3));
    }

    @Override
    protected String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    protected String updateKeyAfterInsert(PhysicalBillResultEntity entity, long rowId) {
        // The key is the entity's own GUID, so the row id returned by the insert is ignored.
        return entity.getGuid();
    }

    public static class Properties {
        public final static Property guid = new Property(0, String.class, "guid", true, "GUID");
        /**
         * The Java name billGuid maps to the column PHYSICAL_BILL_GUID, so QueryBuilder conditions
         * on this property filter on that column.
         */
        public final static Property billGuid = new Property(1, String.class, "billGuid", false, "PHYSICAL_BILL_GUID");
        public final static Property key = new Property(2, String.class, "key", false, "KEY");
        public final static Property value = new Property(3, String.class, "value", false, "VALUE");
    }
}
