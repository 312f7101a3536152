/*
 * Maps AppInfo to the DEVICE_UPGRADE table, which both upgrade handlers query and delete through
 * its Properties. Each property pairs an AppInfo field with a differently named column: appId
 * holds BOX_SN, versionName holds USED_ID, channel holds MD5, platform holds VERSION, buildTime
 * holds URL and remark holds LOCAL_PATH. The bindValues overloads write fields in ordinal order,
 * the readEntity pair reads them back by cursor offset, and the key methods tie _id to AppInfo.id.
 */
package dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

import app.model.AppInfo;

import db.DaoSession;

/** 
 * DAO for table "DEVICE_UPGRADE".
*/
public class DeviceUpgradeDao extends AbstractDao<AppInfo, Long> {

    public static final String TABLENAME = "DEVICE_UPGRADE";

    /**
     * Properties of entity AppInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * The third argument names the AppInfo field and the last names the column, so BoxSn.eq
         * compares against BOX_SN.
         */
        public final static Property BoxSn = new Property(1, String.class, "appId", false, "BOX_SN");
        /**
         * Both upgrade handlers filter on this property, matching the user id stored in USED_ID.
         */
        public final static Property UsedId = new Property(2, String.class, "versionName", false, "USED_ID");
        public final static Property Md5 = new Property(3, String.class, "channel", false, "MD5");
        public final static Property Version = new Property(4, String.class, "platform", false, "VERSION");
        public final static Property Url = new Property(5, String.class, "buildTime", false, "URL");
        public final static Property LocalPath = new Property(6, String.class, "remark", false, "LOCAL_PATH");
    }


    public DeviceUpgradeDao(DaoConfig config) {
        super(config);
    }
    
    public DeviceUpgradeDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // ifNotExists adds IF NOT EXISTS, so creating over an existing table does nothing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Only _id is constrained, so several rows may share a BOX_SN and USED_ID. The create
        // handler's delete before insert is what keeps one row per pair.
        db.execSQL("CREATE TABLE " + constraint + "\"DEVICE_UPGRADE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"BOX_SN\" TEXT," + // 1: appId
                "\"USED_ID\" TEXT," + // 2: versionName
                "\"MD5\" TEXT," + // 3: channel
                "\"VERSION\" TEXT," + // 4: platform
                "\"URL\" TEXT," + // 5: buildTime
                "\"LOCAL_PATH\" TEXT);"); // 6: remark
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DEVICE_UPGRADE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, AppInfo entity) {
        // After clearing, null fields stay unbound and are stored as NULL. Each bind index is the
        // column ordinal plus one.
        stmt.clearBindings();
 
        Long id = entity.id;
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String appId = entity.appId;
        if (appId != null) {
            stmt.bindString(2, appId);
        }
 
        String versionName = entity.versionName;
        if (versionName != null) {
            stmt.bindString(3, versionName);
        }
 
        String channel = entity.channel;
        if (channel != null) {
            stmt.bindString(4, channel);
        }
 
        String platform = entity.platform;
        if (platform != null) {
            stmt.bindString(5, platform);
        }
 
        String buildTime = entity.buildTime;
        if (buildTime != null) {
            stmt.bindString(6, buildTime);
        }
 
        String remark = entity.remark;
        if (remark != null) {
            stmt.bindString(7, remark);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, AppInfo entity) {
        // Mirrors the DatabaseStatement overload for Android's SQLiteStatement, and both must bind
        // each field to the same index.
        stmt.clearBindings();
 
        Long id = entity.id;
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String appId = entity.appId;
        if (appId != null) {
            stmt.bindString(2, appId);
        }
 
        String versionName = entity.versionName;
        if (versionName != null) {
            stmt.bindString(3, versionName);
        }
 
        String channel = entity.channel;
        if (channel != null) {
            stmt.bindString(4, channel);
        }
 
        String platform = entity.platform;
        if (platform != null) {
            stmt.bindString(5, platform);
        }
 
        String buildTime = entity.buildTime;
        if (buildTime != null) {
            stmt.bindString(6, buildTime);
        }
 
        String remark = entity.remark;
        if (remark != null) {
            stmt.bindString(7, remark);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads _id at the start of this entity's columns, or null when that column is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public AppInfo readEntity(Cursor cursor, int offset) {
        // The entity is built empty and filled by the in-place overload, so both reading paths
        // share one set of offsets.
        AppInfo entity = new AppInfo();
        readEntity(cursor, entity, offset);
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, AppInfo entity, int offset) {
        // Offsets 0 to 6 follow the column order in createTable, so a column added there needs a
        // matching offset here.
        entity.id = cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
        entity.appId = cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
        entity.versionName = cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2);
        entity.channel = cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3);
        entity.platform = cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4);
        entity.buildTime = cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5);
        entity.remark = cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6);
     }
    
    @Override
    protected final Long updateKeyAfterInsert(AppInfo entity, long rowId) {
        // Stores the row id so later updates and deletes by key find this row.
        entity.id = rowId;
        return rowId;
    }
    
    @Override
    public Long getKey(AppInfo entity) {
        // A null entity yields a null key.
        if(entity != null) {
            return entity.id;
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(AppInfo entity) {
        // Needs a non-null entity, and returns true once an insert or a read has set id.
        return entity.id != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
