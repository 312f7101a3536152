/*
 * Ties the five DAOs to one database at schema version 4. createAllTables runs each DAO's CREATE
 * TABLE. The constructor registers the DAO classes so the base class holds a DaoConfig for each in
 * daoConfigMap, and newSession hands that map to a new DaoSession. OpenHelper opens the named
 * database at the same version and builds every table when the file is first created.
 */
package db;

import android.content.Context;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

import dao.DeviceDao;
import dao.DeviceUpgradeDao;
import dao.ResourceDao;
import dao.ScheduleDao;
import dao.ScheduleRelationDao;

/**
 * Master of DAO (schema version 4): knows all DAOs.
 */
public class DaoMaster extends AbstractDaoMaster {
    public static final int SCHEMA_VERSION = 4;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        DeviceDao.createTable(db, ifNotExists);
        DeviceUpgradeDao.createTable(db, ifNotExists);
        ScheduleDao.createTable(db, ifNotExists);
        ResourceDao.createTable(db, ifNotExists);
        ScheduleRelationDao.createTable(db, ifNotExists);
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(DeviceDao.class);
        registerDaoClass(DeviceUpgradeDao.class);
        registerDaoClass(ScheduleDao.class);
        registerDaoClass(ResourceDao.class);
        registerDaoClass(ScheduleRelationDao.class);
    }

    public DaoSession newSession() {
        // The no-argument form caches loaded entities by key within the session.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * Calls {@link #createAllTables(Database, boolean)} in {@link #onCreate(Database)} -
     */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // false is passed because onCreate runs only for a new database, where none of the
            // tables exist yet.
            createAllTables(db, false);
        }
    }

}
