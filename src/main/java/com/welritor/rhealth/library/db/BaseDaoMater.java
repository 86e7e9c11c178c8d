/*
 * Base greenDAO master and open helper that always include the Device table. The master registers
 * DeviceDao for the given schema version. On a fresh database the helper creates Device and then
 * lets a subclass create its own tables. On a version change it lets DeviceDao upgrade Device
 * first and then passes the versions on to the subclass.
 */
package com.welritor.rhealth.library.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.welritor.rhealth.library.db.dao.DeviceDao;

import de.greenrobot.dao.AbstractDaoMaster;

public abstract class BaseDaoMater extends AbstractDaoMaster {

    private final int schemaVersion;

    public BaseDaoMater(SQLiteDatabase db, int schemaVersion) {
        super(db, schemaVersion);
        this.schemaVersion = schemaVersion;
        // BaseDaoSession.createDaoConfig looks up DeviceDao.class in the config map it is given
        // and clones it, so that entry must be present.
        registerDaoClass(DeviceDao.class);
    }

    public static abstract class OpenHelper extends SQLiteOpenHelper {
        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version ");
            // ifNotExists is false, so this fails if Device already exists; SQLiteOpenHelper calls
            // onCreate only for a new database.
            DeviceDao.createTable(db, false);
            onCreateAllTables(db);
        }

        protected abstract void onCreateAllTables(SQLiteDatabase db);

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // DeviceDao drops and recreates Device only when oldVersion is below 40; from 40 up,
            // Device and its rows are left untouched.
            DeviceDao.upgradeTable(db, oldVersion, newVersion);
            onUpgradeAllTables(db, oldVersion, newVersion);
        }

        protected abstract void onUpgradeAllTables(SQLiteDatabase db, int oldVersion, int newVersion);
    }
}
