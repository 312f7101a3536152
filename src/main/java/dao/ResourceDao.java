/*
 * Maps TaskInfo objects to rows of the RESOURCE table for greenDAO, keyed by the text title field.
 * createTable and dropTable issue the DDL. The two bindValues overloads copy an entity into
 * statement parameters, and readKey and the readEntity pair copy a cursor row back. All of them
 * share one column order: ID, TYPE, NAME, CONTENT, MD5, SIZE, CREATE_TIME, DURATION. A column
 * change therefore touches the DDL, the ordinals, the binds and the reads together.
 */
package dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

import app.model.TaskInfo;

import db.DaoSession;

/** 
 * DAO for table "RESOURCE".
*/
public class ResourceDao extends AbstractDao<TaskInfo, String> {

    public static final String TABLENAME = "RESOURCE";

    /**
     * Properties of entity TaskInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The arguments are ordinal, Java type, entity field, primary-key flag and column, and
         * here field and column differ. Id addresses column ID, which holds title, and Size
         * addresses column SIZE, which holds startTime. Queries built from these properties act on
         * the column, not on a field of the same name.
         */
        public final static Property Id = new Property(0, String.class, "title", true, "ID");
        public final static Property Type = new Property(1, int.class, "status", false, "TYPE");
        public final static Property Name = new Property(2, String.class, "path", false, "NAME");
        public final static Property Content = new Property(3, String.class, "url", false, "CONTENT");
        public final static Property Md5 = new Property(4, String.class, "label", false, "MD5");
        public final static Property Size = new Property(5, long.class, "startTime", false, "SIZE");
        public final static Property CreateTime = new Property(6, long.class, "endTime", false, "CREATE_TIME");
        public final static Property Duration = new Property(7, long.class, "size", false, "DURATION");
    }


    public ResourceDao(DaoConfig config) {
        super(config);
    }
    
    public ResourceDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With true the DDL becomes CREATE TABLE IF NOT EXISTS and does nothing on an existing
        // table; with false, an existing table makes it fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"RESOURCE\" (" + //
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: title
                "\"TYPE\" INTEGER NOT NULL ," + // 1: status
                "\"NAME\" TEXT," + // 2: path
                "\"CONTENT\" TEXT," + // 3: url
                "\"MD5\" TEXT," + // 4: label
                "\"SIZE\" INTEGER NOT NULL ," + // 5: startTime
                "\"CREATE_TIME\" INTEGER NOT NULL ," + // 6: endTime
                "\"DURATION\" INTEGER NOT NULL );"); // 7: size
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"RESOURCE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, TaskInfo entity) {
        // Parameters keep their last value until cleared, so clearing first makes each skipped
        // null string bind as SQL NULL instead of a value left from the previous entity.
        stmt.clearBindings();
 
        String title = entity.title;
        if (title != null) {
            // Parameter indexes are 1-based, one above the column ordinal, so title goes to 1 for
            // ID. A null title leaves ID as NULL, which the NOT NULL primary key rejects.
            stmt.bindString(1, title);
        }
        stmt.bindLong(2, entity.status);
 
        String path = entity.path;
        if (path != null) {
            stmt.bindString(3, path);
        }
 
        String url = entity.url;
        if (url != null) {
            stmt.bindString(4, url);
        }
 
        String label = entity.label;
        if (label != null) {
            stmt.bindString(5, label);
        }
        stmt.bindLong(6, entity.startTime);
        stmt.bindLong(7, entity.endTime);
        stmt.bindLong(8, entity.size);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, TaskInfo entity) {
        stmt.clearBindings();
 
        String title = entity.title;
        if (title != null) {
            stmt.bindString(1, title);
        }
        stmt.bindLong(2, entity.status);
 
        String path = entity.path;
        if (path != null) {
            stmt.bindString(3, path);
        }
 
        String url = entity.url;
        if (url != null) {
            stmt.bindString(4, url);
        }
 
        String label = entity.label;
        if (label != null) {
            stmt.bindString(5, label);
        }
        stmt.bindLong(6, entity.startTime);
        stmt.bindLong(7, entity.endTime);
        stmt.bindLong(8, entity.size);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // offset is the cursor index of this table's first column, nonzero when these columns
        // follow others in a joined query. With offset 3, the key comes from cursor column 3.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    @Override
    public TaskInfo readEntity(Cursor cursor, int offset) {
        // The arguments are passed in column order and must match the TaskInfo constructor. Two
        // swapped String or long arguments would still compile.
        TaskInfo entity = new TaskInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // title
            cursor.getInt(offset + 1), // status
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // path
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // url
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // label
            cursor.getLong(offset + 5), // startTime
            cursor.getLong(offset + 6), // endTime
            cursor.getLong(offset + 7) // size
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, TaskInfo entity, int offset) {
        // Refills an existing instance with the same column-to-field mapping as the constructor
        // call. getInt and getLong need no null check because those columns are NOT NULL.
        entity.title = cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
        entity.status = cursor.getInt(offset + 1);
        entity.path = cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2);
        entity.url = cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3);
        entity.label = cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4);
        entity.startTime = cursor.getLong(offset + 5);
        entity.endTime = cursor.getLong(offset + 6);
        entity.size = cursor.getLong(offset + 7);
     }
    
    @Override
    protected final String updateKeyAfterInsert(TaskInfo entity, long rowId) {
        // The key is the title the caller supplied, so the SQLite rowId goes unused.
        return entity.title;
    }
    
    @Override
    public String getKey(TaskInfo entity) {
        if(entity != null) {
            return entity.title;
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(TaskInfo entity) {
        // A non-null title counts as having a key; this dereferences entity, so it needs a
        // non-null argument.
        return entity.title != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
