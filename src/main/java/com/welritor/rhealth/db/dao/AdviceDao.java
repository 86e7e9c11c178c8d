/*
 * Maps AdviceEntity objects to rows of the HEALTH_ADVICE table for greenDAO, keyed by a GUID
 * string. DaoMaster calls the static createTable, dropTable and upgradeTable when the database is
 * created or upgraded. AbstractDao calls the instance methods to bind parameters on writes and to
 * rebuild entities on reads. The Property ordinals, the bind indexes (ordinal plus one) and the
 * cursor offsets all follow the same column order, so a new column must take the same position in
 * every one of them.
 */
package com.welritor.rhealth.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.welritor.rhealth.db.entities.AdviceEntity;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class AdviceDao extends AbstractDao<AdviceEntity, String> {

    /**
     * Matches the table name written literally in createTable and dropTable.
     */
    public static final String TABLENAME = "HEALTH_ADVICE";

    /**
     * Properties of entity AdviceEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 with the primary-key flag set to true; the other properties pass false.
         */
        public final static Property guid = new Property(0, String.class, "guid", true, "GUID");
        public final static Property physicalGuid = new Property(1, String.class, "physicalGuid", false, "PHYSICALGUID");
        public final static Property suggest = new Property(2, String.class, "suggest", false, "SUGGEST");
        public final static Property diet = new Property(3, String.class, "diet", false, "DIET");
        public final static Property nutrition = new Property(4, String.class, "nutrition", false, "NUTRITION");
        public final static Property createDate = new Property(5, String.class, "createDate", false, "CREATEDATE");
        public final static Property updated = new Property(6, Long.class, "updated", false, "UPDATED");
        public final static Property note = new Property(7, String.class, "note", false, "NOTE");
    }


    public AdviceDao(DaoConfig config) {
        super(config);
    }
    
    public AdviceDao(DaoConfig config, AbstractDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists set, both statements skip objects that already exist instead of
        // failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "HEALTH_ADVICE ("
                +"'GUID' TEXT PRIMARY KEY ,"
                +"'PHYSICALGUID' TEXT NOT NULL,"
                +"'SUGGEST' TEXT ,"
                +"'DIET' TEXT,"
                +"'NUTRITION' TEXT,"
                +"'CREATEDATE' TEXT,"
                +"'UPDATED' INTEGER,"
                +"'NOTE' TEXT);");
        // Builds a separate index on GUID in addition to the primary key.
        db.execSQL("CREATE INDEX " + constraint + "IDX_HEALTH_ADVICE_GUID"
                +" ON HEALTH_ADVICE (GUID);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists set, a missing table causes no error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "HEALTH_ADVICE";
        db.execSQL(sql);
    }

    public static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion){
        // Rebuilding discards all advice rows. Upgrading from 42 to 44 recreates the table, while
        // upgrading from 43 leaves it as it is.
        if (oldVersion <= 42) {
            dropTable(db, true);
            createTable(db, false);
        }
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, AdviceEntity entity) {
        // Clears earlier values so that a reused statement does not keep the previous entity's
        // data in the columns skipped below.
        stmt.clearBindings();
 
        // GUID and PHYSICALGUID must be non-null. SQLiteStatement.bindString rejects null, so
        // null optional fields are left unbound and stored as NULL.
        stmt.bindString(1, entity.getGuid());
        stmt.bindString(2, entity.getPhysicalGuid());
        String suggest = entity.getSuggest();
        if (suggest != null) {
            stmt.bindString(3, suggest);
        }
        String diet = entity.getDiet();
        if (diet != null) {
            stmt.bindString(4, diet);
        }
        String nutrition = entity.getNutrition();
        if (nutrition != null) {
            stmt.bindString(5, nutrition);
        }
        String createDate = entity.getCreateDate();
        if (createDate != null) {
            stmt.bindString(6, createDate);
        }
        Long updated = entity.getUpdated();
        if (updated != null) {
            // updated is a Long, so it is bound with bindLong and only when set.
            stmt.bindLong(7, updated);
        }
        String note = entity.getNote();
        if (note != null) {
            stmt.bindString(8, note);
        }
    }

    @Override
    protected String getKey(AdviceEntity entity) {
        // A null entity gives a null key.
        String PhysicalDetailGuid = entity != null ? entity.getGuid() : null;
        return PhysicalDetailGuid;
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Reports that an existing instance can be refilled in place, which the three-argument
        // readEntity does.
        return true;
    }

    @Override
    protected AdviceEntity readEntity(Cursor cursor, int offset) {
        // offset is the first column of this entity in the cursor, so the entity can be read after
        // other columns in a wider result.
        AdviceEntity entity = new AdviceEntity();
        entity.setGuid(cursor.getString(offset + 0));
        entity.setPhysicalGuid(cursor.getString(offset + 1));
        entity.setSuggest(cursor.getString(offset + 2));
        entity.setDiet(cursor.getString(offset + 3));
        entity.setNutrition(cursor.getString(offset + 4));
        entity.setCreateDate(cursor.getString(offset + 5));
        entity.setUpdated(cursor.getLong(offset + 6));
        entity.setNote(cursor.getString(offset + 7));
        return entity;
    }

    @Override
    protected void readEntity(Cursor cursor, AdviceEntity entity, int offset) {
        entity.setGuid(cursor.getString(offset + 0));
        entity.setPhysicalGuid(cursor.getString(offset + 1));
        entity.setSuggest(cursor.getString(offset + 2));
        entity.setDiet(cursor.getString(offset + 3));
        entity.setNutrition(cursor.getString(offset + 4));
        entity.setCreateDate(cursor.getString(offset + 5));
        entity.setUpdated(cursor.getLong(offset + 6));
        entity.setNote(cursor.getString(offset + 7));
    }

    @Override
    protected String readKey(Cursor cursor, int offset) {
        // Returns null when the GUID column is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(AdviceEntity entity, long rowId) {
        // The key is the GUID supplied by the caller, so the SQLite row id is not used.
        return entity.getGuid();
    }
}
