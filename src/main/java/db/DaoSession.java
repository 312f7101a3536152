/*
 * Holds one DAO instance per table for a single session over the shared database. The constructor
 * copies each DaoConfig from DaoMaster's map and gives the copy an identity scope of the requested
 * type. It then builds the DAO on that copy and registers it under its entity class, so each
 * session caches entities apart from the others. The getters return those fixed instances.
 */
package db;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import app.model.AppInfo;
import app.model.DeviceEntity;
import app.model.FileRecord;
import app.model.ScheduleEntity;
import app.model.TaskInfo;

import dao.DeviceDao;
import dao.DeviceUpgradeDao;
import dao.ResourceDao;
import dao.ScheduleDao;
import dao.ScheduleRelationDao;

/**
 * {@inheritDoc}
 * 
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig deviceDaoConfig;
    private final DaoConfig deviceUpgradeDaoConfig;
    private final DaoConfig scheduleDaoConfig;
    private final DaoConfig resourceDaoConfig;
    private final DaoConfig scheduleRelationDaoConfig;

    private final DeviceDao deviceDao;
    private final DeviceUpgradeDao deviceUpgradeDao;
    private final ScheduleDao scheduleDao;
    private final ResourceDao resourceDao;
    private final ScheduleRelationDao scheduleRelationDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning leaves the master's shared config untouched, so the identity scope set here
        // stays private to this session. The map must hold each of the five DAO classes, as
        // DaoMaster's constructor registers them.
        deviceDaoConfig = daoConfigMap.get(DeviceDao.class).clone();
        deviceDaoConfig.initIdentityScope(type);

        deviceUpgradeDaoConfig = daoConfigMap.get(DeviceUpgradeDao.class).clone();
        deviceUpgradeDaoConfig.initIdentityScope(type);

        scheduleDaoConfig = daoConfigMap.get(ScheduleDao.class).clone();
        scheduleDaoConfig.initIdentityScope(type);

        resourceDaoConfig = daoConfigMap.get(ResourceDao.class).clone();
        resourceDaoConfig.initIdentityScope(type);

        scheduleRelationDaoConfig = daoConfigMap.get(ScheduleRelationDao.class).clone();
        scheduleRelationDaoConfig.initIdentityScope(type);

        deviceDao = new DeviceDao(deviceDaoConfig, this);
        deviceUpgradeDao = new DeviceUpgradeDao(deviceUpgradeDaoConfig, this);
        scheduleDao = new ScheduleDao(scheduleDaoConfig, this);
        resourceDao = new ResourceDao(resourceDaoConfig, this);
        scheduleRelationDao = new ScheduleRelationDao(scheduleRelationDaoConfig, this);

        // Entity classes map to DAOs of other names: TaskInfo to ResourceDao, FileRecord to
        // ScheduleRelationDao, AppInfo to DeviceUpgradeDao. The base session's entity-level calls
        // find the DAO through these entries.
        registerDao(DeviceEntity.class, deviceDao);
        registerDao(AppInfo.class, deviceUpgradeDao);
        registerDao(ScheduleEntity.class, scheduleDao);
        registerDao(TaskInfo.class, resourceDao);
        registerDao(FileRecord.class, scheduleRelationDao);
    }

    public DeviceDao getDeviceDao() {
        return deviceDao;
    }

    public DeviceUpgradeDao getDeviceUpgradeDao() {
        return deviceUpgradeDao;
    }

    public ScheduleDao getScheduleDao() {
        return scheduleDao;
    }

    public ResourceDao getResourceDao() {
        return resourceDao;
    }

    public ScheduleRelationDao getScheduleRelationDao() {
        return scheduleRelationDao;
    }

}
