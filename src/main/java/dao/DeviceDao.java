/*
 * Maps DeviceEntity to the DEVICE table for greenDAO. Properties gives each of the nine columns an
 * ordinal. The ordinal is the cursor offset when reading, and one less than the bind index when
 * writing. createTable and dropTable issue the DDL. The bindValues overloads fill insert and
 * update statements, the readEntity methods rebuild entities from a cursor, and the key methods
 * tie the autoincrement _id to entity.id.
 */
package dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

import app.model.DeviceEntity;

import db.DaoSession;

/** 
 * DAO for table "DEVICE".
*/
public class DeviceDao extends AbstractDao<DeviceEntity, Long> {

    public static final String TABLENAME = "DEVICE";

    /**
     * Properties of entity DeviceEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Id is the only primary-key property; every other property is a plain column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property BoxSn = new Property(1, String.class, "boxSn", false, "BOX_SN");
        /**
         * The userId field is stored in the USED_ID column, so queries by user go through this
         * property.
         */
        public final static Property UsedId = new Property(2, String.class, "userId", false, "USED_ID");
        public final static Property DeviceName = new Property(3, String.class, "deviceName", false, "DEVICE_NAME");
        public final static Property Mac = new Property(4, String.class, "mac", false, "MAC");
        public final static Property SoftVersion = new Property(5, String.class, "softVersion", false, "SOFT_VERSION");
        public final static Property NetType = new Property(6, Integer.class, "netType", false, "NET_TYPE");
        public final static Property ApUserName = new Property(7, String.class, "apUserName", false, "AP_USER_NAME");
        public final static Property ApPasswd = new Property(8, String.class, "apPasswd", false, "AP_PASSWD");
    }


    public DeviceDao(DaoConfig config) {
        super(config);
    }
    
    public DeviceDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, the statement becomes CREATE TABLE IF NOT EXISTS, so calling it
        // on an existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is INTEGER PRIMARY KEY AUTOINCREMENT, so SQLite assigns it when an insert leaves it
        // unbound. Every other column accepts NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"DEVICE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"BOX_SN\" TEXT," + // 1: boxSn
                "\"USED_ID\" TEXT," + // 2: userId
                "\"DEVICE_NAME\" TEXT," + // 3: deviceName
                "\"MAC\" TEXT," + // 4: mac
                "\"SOFT_VERSION\" TEXT," + // 5: softVersion
                "\"NET_TYPE\" INTEGER," + // 6: netType
                "\"AP_USER_NAME\" TEXT," + // 7: apUserName
                "\"AP_PASSWD\" TEXT);"); // 8: apPasswd
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is absent makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DEVICE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DeviceEntity entity) {
        // Bindings are cleared first because greenDAO reuses statements. A null field then stays
        // unbound, which SQLite stores as NULL.
        stmt.clearBindings();
 
        Long id = entity.id;
        if (id != null) {
            // Bind indexes start at 1, so ordinal 0 goes to index 1 and apPasswd, ordinal 8, goes
            // to index 9.
            stmt.bindLong(1, id);
        }
 
        String boxSn = entity.boxSn;
        if (boxSn != null) {
            stmt.bindString(2, boxSn);
        }
 
        String userId = entity.userId;
        if (userId != null) {
            stmt.bindString(3, userId);
        }
 
        String deviceName = entity.deviceName;
        if (deviceName != null) {
            stmt.bindString(4, deviceName);
        }
 
        String mac = entity.mac;
        if (mac != null) {
            stmt.bindString(5, mac);
        }
 
        String softVersion = entity.softVersion;
        if (softVersion != null) {
            stmt.bindString(6, softVersion);
        }
 
        Integer netType = entity.netType;
        if (netType != null) {
            // netType is bound as a long to match its INTEGER column.
            stmt.bindLong(7, netType);
        }
 
        String apUserName = entity.apUserName;
        if (apUserName != null) {
            stmt.bindString(8, apUserName);
        }
 
        String apPasswd = entity.apPasswd;
        if (apPasswd != null) {
            stmt.bindString(9, apPasswd);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DeviceEntity entity) {
        // Binds the same values as the DatabaseStatement overload, but on Android's
        // SQLiteStatement. Both overloads must put each field at the same index.
        stmt.clearBindings();
 
        Long id = entity.id;
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String boxSn = entity.boxSn;
        if (boxSn != null) {
            stmt.bindString(2, boxSn);
        }
 
        String userId = entity.userId;
        if (userId != null) {
            stmt.bindString(3, userId);
        }
 
        String deviceName = entity.deviceName;
        if (deviceName != null) {
            stmt.bindString(4, deviceName);
        }
 
        String mac = entity.mac;
        if (mac != null) {
            stmt.bindString(5, mac);
        }
 
        String softVersion = entity.softVersion;
        if (softVersion != null) {
            stmt.bindString(6, softVersion);
        }
 
        Integer netType = entity.netType;
        if (netType != null) {
            stmt.bindLong(7, netType);
        }
 
        String apUserName = entity.apUserName;
        if (apUserName != null) {
            stmt.bindString(8, apUserName);
        }
 
        String apPasswd = entity.apPasswd;
        if (apPasswd != null) {
            stmt.bindString(9, apPasswd);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset marks where this entity's columns start in the cursor, and the key sits at offset
        // + 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public DeviceEntity readEntity(Cursor cursor, int offset) {
        // The constructor takes the eight non-key columns in ordinal order, so offsets 1 to 8 must
        // line up with its parameters.
        DeviceEntity entity = new DeviceEntity( //
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // boxSn
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // userId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // deviceName
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // mac
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // softVersion
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // netType
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // apUserName
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8) // apPasswd
        );
        // id is set after construction because the constructor has no key parameter.
        entity.id = cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, DeviceEntity entity, int offset) {
        // Refills an existing entity in place, every field including id, using the same offsets as
        // the creating overload.
        entity.id = cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
        entity.boxSn = cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
        entity.userId = cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2);
        entity.deviceName = cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3);
        entity.mac = cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4);
        entity.softVersion = cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5);
        entity.netType = cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6);
        entity.apUserName = cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7);
        entity.apPasswd = cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8);
     }
    
    @Override
    protected final Long updateKeyAfterInsert(DeviceEntity entity, long rowId) {
        // The row id returned by the insert becomes the entity's key, so later updates and deletes
        // by key find the row.
        entity.id = rowId;
        return rowId;
    }
    
    @Override
    public Long getKey(DeviceEntity entity) {
        // A null entity gives a null key rather than throwing.
        if(entity != null) {
            return entity.id;
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(DeviceEntity entity) {
        // Unlike getKey, there is no null check, so the entity passed in must be non-null.
        return entity.id != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
