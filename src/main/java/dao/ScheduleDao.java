/*
 * Maps ScheduleEntity objects to the SCHEDULE table, keyed by the text id field. The Properties
 * ordinals, the column list in createTable, the bind indexes and the cursor reads all follow one
 * order: ID, NAME, STATE, DIRECTION, then seven long-valued columns from DURATION to FINISH_TIME.
 * Reading happens in one place, because readEntity(cursor, offset) creates an empty entity and
 * hands it to the three-argument readEntity. Only that method needs to change when a column is
 * added.
 */
package dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

import app.model.ScheduleEntity;

import db.DaoSession;

/** 
 * DAO for table "SCHEDULE".
*/
public class ScheduleDao extends AbstractDao<ScheduleEntity, String> {

    public static final String TABLENAME = "SCHEDULE";

    /**
     * Properties of entity ScheduleEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Here each field name matches its column. The ordinal is the zero-based cursor column
         * counted from the offset.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property State = new Property(2, int.class, "state", false, "STATE");
        public final static Property Direction = new Property(3, int.class, "direction", false, "DIRECTION");
        public final static Property Duration = new Property(4, long.class, "duration", false, "DURATION");
        public final static Property TotalSize = new Property(5, long.class, "totalSize", false, "TOTAL_SIZE");
        public final static Property TotalDuration = new Property(6, long.class, "totalDuration", false, "TOTAL_DURATION");
        public final static Property CreateTime = new Property(7, long.class, "createTime", false, "CREATE_TIME");
        public final static Property UpdateTime = new Property(8, long.class, "updateTime", false, "UPDATE_TIME");
        public final static Property PublishTime = new Property(9, long.class, "publishTime", false, "PUBLISH_TIME");
        public final static Property FinishTime = new Property(10, long.class, "finishTime", false, "FINISH_TIME");
    }


    public ScheduleDao(DaoConfig config) {
        super(config);
    }
    
    public ScheduleDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With true the DDL skips an existing table; with false, an existing table makes CREATE
        // TABLE fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Every column except NAME is NOT NULL, so a ScheduleEntity with a null id cannot be
        // inserted: the primary key rejects the unbound NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"SCHEDULE\" (" + //
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"STATE\" INTEGER NOT NULL ," + // 2: state
                "\"DIRECTION\" INTEGER NOT NULL ," + // 3: direction
                "\"DURATION\" INTEGER NOT NULL ," + // 4: duration
                "\"TOTAL_SIZE\" INTEGER NOT NULL ," + // 5: totalSize
                "\"TOTAL_DURATION\" INTEGER NOT NULL ," + // 6: totalDuration
                "\"CREATE_TIME\" INTEGER NOT NULL ," + // 7: createTime
                "\"UPDATE_TIME\" INTEGER NOT NULL ," + // 8: updateTime
                "\"PUBLISH_TIME\" INTEGER NOT NULL ," + // 9: publishTime
                "\"FINISH_TIME\" INTEGER NOT NULL );"); // 10: finishTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SCHEDULE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ScheduleEntity entity) {
        // Bindings persist until cleared, so clearing first makes a null id or name bind as SQL
        // NULL and not as the previous entity's value.
        stmt.clearBindings();
 
        String id = entity.id;
        if (id != null) {
            // Bind indexes are ordinal plus one: id goes to parameter 1, and finishTime, ordinal
            // 10, goes to parameter 11.
            stmt.bindString(1, id);
        }
 
        String name = entity.name;
        if (name != null) {
            stmt.bindString(2, name);
        }
        // state and direction are ints widened to long. Every numeric field is a primitive, so
        // these binds run without a null check.
        stmt.bindLong(3, entity.state);
        stmt.bindLong(4, entity.direction);
        stmt.bindLong(5, entity.duration);
        stmt.bindLong(6, entity.totalSize);
        stmt.bindLong(7, entity.totalDuration);
        stmt.bindLong(8, entity.createTime);
        stmt.bindLong(9, entity.updateTime);
        stmt.bindLong(10, entity.publishTime);
        stmt.bindLong(11, entity.finishTime);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ScheduleEntity entity) {
        // Binds exactly as the DatabaseStatement overload does, for a raw SQLiteStatement. Both
        // must keep the same indexes.
        stmt.clearBindings();
 
        String id = entity.id;
        if (id != null) {
            stmt.bindString(1, id);
        }
 
        String name = entity.name;
        if (name != null) {
            stmt.bindString(2, name);
        }
        stmt.bindLong(3, entity.state);
        stmt.bindLong(4, entity.direction);
        stmt.bindLong(5, entity.duration);
        stmt.bindLong(6, entity.totalSize);
        stmt.bindLong(7, entity.totalDuration);
        stmt.bindLong(8, entity.createTime);
        stmt.bindLong(9, entity.updateTime);
        stmt.bindLong(10, entity.publishTime);
        stmt.bindLong(11, entity.finishTime);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // offset is where this table's columns start in the cursor; with offset 0 the key is
        // cursor column 0.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    @Override
    public ScheduleEntity readEntity(Cursor cursor, int offset) {
        // Needs a no-argument ScheduleEntity constructor. All fields are then filled by the
        // overload below.
        ScheduleEntity entity = new ScheduleEntity();
        readEntity(cursor, entity, offset);
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, ScheduleEntity entity, int offset) {
        // Each column is read at offset plus ordinal; with offset 0, finishTime comes from cursor
        // column 10. Those columns are NOT NULL, so getInt and getLong run without a null check.
        entity.id = cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
        entity.name = cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
        entity.state = cursor.getInt(offset + 2);
        entity.direction = cursor.getInt(offset + 3);
        entity.duration = cursor.getLong(offset + 4);
        entity.totalSize = cursor.getLong(offset + 5);
        entity.totalDuration = cursor.getLong(offset + 6);
        entity.createTime = cursor.getLong(offset + 7);
        entity.updateTime = cursor.getLong(offset + 8);
        entity.publishTime = cursor.getLong(offset + 9);
        entity.finishTime = cursor.getLong(offset + 10);
     }
    
    @Override
    protected final String updateKeyAfterInsert(ScheduleEntity entity, long rowId) {
        // The id is caller-supplied text, so the SQLite rowId goes unused.
        return entity.id;
    }
    
    @Override
    public String getKey(ScheduleEntity entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.id;
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ScheduleEntity entity) {
        // A non-null id means the entity has a key. The entity itself must be non-null here.
        return entity.id != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
