/*
 * Stores FileRecord objects in the SCHEDULE_RELATION table, a four-column table keyed by text,
 * with a nullable integer PLAY_ORDER. greenDAO writes entities through the two bindValues
 * overloads and rebuilds them through readKey and the readEntity pair. All of these use the column
 * order ID, S_ID, M_ID, PLAY_ORDER. Every column but ID may be NULL, so every field, including the
 * boxed Integer size, is null-checked on both write and read.
 */
package dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

import app.model.FileRecord;

import db.DaoSession;

/** 
 * DAO for table "SCHEDULE_RELATION".
*/
public class ScheduleRelationDao extends AbstractDao<FileRecord, String> {

    public static final String TABLENAME = "SCHEDULE_RELATION";

    /**
     * Properties of entity FileRecord.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The field named third is stored in the column named last: name is the key in ID, type
         * goes in S_ID, path in M_ID and size in PLAY_ORDER.
         */
        public final static Property Id = new Property(0, String.class, "name", true, "ID");
        public final static Property S_id = new Property(1, String.class, "type", false, "S_ID");
        public final static Property M_id = new Property(2, String.class, "path", false, "M_ID");
        public final static Property PlayOrder = new Property(3, Integer.class, "size", false, "PLAY_ORDER");
    }


    public ScheduleRelationDao(DaoConfig config) {
        super(config);
    }
    
    public ScheduleRelationDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // PLAY_ORDER has no NOT NULL, so a missing order is stored as NULL rather than zero.
        db.execSQL("CREATE TABLE " + constraint + "\"SCHEDULE_RELATION\" (" + //
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: name
                "\"S_ID\" TEXT," + // 1: type
                "\"M_ID\" TEXT," + // 2: path
                "\"PLAY_ORDER\" INTEGER);"); // 3: size
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SCHEDULE_RELATION\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, FileRecord entity) {
        // Clearing first makes each skipped null field bind as SQL NULL instead of keeping the
        // previous entity's value.
        stmt.clearBindings();
 
        String name = entity.name;
        if (name != null) {
            stmt.bindString(1, name);
        }
 
        String type = entity.type;
        if (type != null) {
            stmt.bindString(2, type);
        }
 
        String path = entity.path;
        if (path != null) {
            stmt.bindString(3, path);
        }
 
        Integer size = entity.size;
        if (size != null) {
            // The Integer is unboxed to long only after the null check, so a null size leaves
            // parameter 4 as NULL.
            stmt.bindLong(4, size);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, FileRecord entity) {
        stmt.clearBindings();
 
        String name = entity.name;
        if (name != null) {
            stmt.bindString(1, name);
        }
 
        String type = entity.type;
        if (type != null) {
            stmt.bindString(2, type);
        }
 
        String path = entity.path;
        if (path != null) {
            stmt.bindString(3, path);
        }
 
        Integer size = entity.size;
        if (size != null) {
            stmt.bindLong(4, size);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    @Override
    public FileRecord readEntity(Cursor cursor, int offset) {
        // getInt runs only when the column is not NULL. The conditional's type is Integer, so a
        // NULL PLAY_ORDER gives a null size, not 0.
        FileRecord entity = new FileRecord( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // name
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // type
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // path
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3) // size
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, FileRecord entity, int offset) {
        entity.name = cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
        entity.type = cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
        entity.path = cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2);
        entity.size = cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3);
     }
    
    @Override
    protected final String updateKeyAfterInsert(FileRecord entity, long rowId) {
        // name is caller-supplied text, so the SQLite rowId goes unused.
        return entity.name;
    }
    
    @Override
    public String getKey(FileRecord entity) {
        if(entity != null) {
            return entity.name;
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(FileRecord entity) {
        // A non-null name means the entity has a key; the entity itself must be non-null.
        return entity.name != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
