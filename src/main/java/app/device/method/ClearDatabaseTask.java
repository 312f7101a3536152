/*
 * Clears all stored schedule data as a Runnable: it first deletes from disk the file of each
 * resource whose status is not 1, then removes every relation, resource and schedule row.
 * ScheduleClearHandler runs it inside a DAO transaction.
 */
package app.device.method;

import app.model.TaskInfo;
import app.storage.FileStore;

import dao.ResourceDao;
import dao.ScheduleDao;
import dao.ScheduleRelationDao;

import java.util.List;

public final class ClearDatabaseTask implements Runnable {
    public final ResourceDao resourceDao;
    public final ScheduleRelationDao relationDao;
    public final ScheduleDao scheduleDao;

    public ClearDatabaseTask(ResourceDao resourceDao, ScheduleRelationDao relationDao, ScheduleDao scheduleDao) {
        this.resourceDao = resourceDao;
        this.relationDao = relationDao;
        this.scheduleDao = scheduleDao;
    }

    private final void clear() {
        try {
            // Resources are read before any row is deleted because their url values are needed to
            // find the files. A null or empty list skips the file step and goes straight to the
            // row deletes.
            List<TaskInfo> tasks = resourceDao.loadAll();
            if (tasks != null && !tasks.isEmpty()) {
                for (TaskInfo task : tasks) {
                    // files of resources with status 1 are kept on disk
                    if (task.status != 1) {
                        FileStore.INSTANCE.deleteFileByPath(task.url);
                    }
                }
            }

            this.relationDao.deleteAll();
            this.resourceDao.deleteAll();
            this.scheduleDao.deleteAll();
        } catch (Throwable e) {
            // failures while clearing are ignored
        }

    }

    @Override
    public final void run() {
        this.clear();
    }
}
