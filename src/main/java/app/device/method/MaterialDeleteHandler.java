/*
 * Removes one material from one schedule when the "fcn_material_delete" channel call arrives.
 * handle checks that the "data" map holds "s_id" and "id" strings. It then hands a
 * DeleteMaterialRequest to process. That request asks for external-storage write permission, and
 * once it is granted, deleteMaterial runs a single database transaction. The transaction drops the
 * schedule–material relation and subtracts the material from the schedule's totals. It removes the
 * resource row and its stored file only when nothing else still refers to them.
 */
package app.device.method;

import android.Manifest;
import app.channel.MethodProcessor;
import app.channel2.DeferredResult;
import app.model.FileRecord;
import app.model.ScheduleEntity;
import app.model.TaskInfo;
import app.storage.FileStore;
import app.storage.IdCounter;
import cn.com.tortevan.dxe.elec_mobile.MainActivity;
import dao.ResourceDao;
import dao.ScheduleDao;
import dao.ScheduleRelationDao;
import db.DaoSession;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import java.io.File;
import java.util.Map;
import java.util.concurrent.Callable;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import org.greenrobot.greendao.query.QueryBuilder;

/*
 * 删除素材
 */
public final class MaterialDeleteHandler extends MethodProcessor {

    private final DaoSession daoSession;

    //请求码
    private final int tag = IdCounter.INSTANCE.next();

    public MaterialDeleteHandler(DaoSession daoSession, MainActivity.MessageHandler mainHandler) {
        super(mainHandler, "fcn_material_delete");
        this.daoSession = daoSession;
    }

    @Override
    public void handle(MethodCall methodCall, MethodChannel.Result result) {
        // Each failed check below answers the call with error code "-1" and returns, so process is
        // reached only with non-null String ids; a value of another type, such as a number, is
        // treated like a missing one.
        Map<?, ?> param = methodCall.argument("data");
        if (param == null) {
            result.error("-1", "参数不合法", null);
            return;
        }

        Object scheduleIdValue = param.get("s_id");
        String scheduleId = scheduleIdValue instanceof String ? (String) scheduleIdValue : null;
        if (scheduleId == null) {
            result.error("-1", "计划id 不合法", null);
            return;
        }

        Object materialIdValue = param.get("id");
        String materialId = materialIdValue instanceof String ? (String) materialIdValue : null;
        if (materialId == null) {
            result.error("-1", "素材id 不合法", null);
            return;
        }

        process(result, null, new DeleteMaterialRequest(scheduleId, materialId));
    }

    /**
     * Deferred work handed to process; it keeps both validated ids so the nested permission
     * callback can still reach them.
     */
    private class DeleteMaterialRequest implements Function1<DeferredResult, Unit> {
        private final String scheduleId;
        private final String materialId;

        DeleteMaterialRequest(String scheduleId, String materialId) {
            this.scheduleId = scheduleId;
            this.materialId = materialId;
        }

        @Override
        public Unit invoke(DeferredResult resultCallback) {
            requestPermission(resultCallback);
            return Unit.INSTANCE;
        }

        private void requestPermission(final DeferredResult resultCallback) {
            requestPermissions(tag, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionResult(resultCallback));
        }

        private class PermissionResult implements Function1<Boolean, Unit> {
            private final DeferredResult resultCallback;

            PermissionResult(DeferredResult resultCallback) {
                this.resultCallback = resultCallback;
            }

            @Override
            public Unit invoke(Boolean granted) {
                // A denied permission is answered with success(null), not an error, so the caller
                // gets the same reply as for a completed deletion.
                if (granted) {
                    deleteMaterial(scheduleId, materialId, resultCallback);
                } else {
                    resultCallback.success(null);
                }
                return Unit.INSTANCE;
            }
        }
    }

    /**
     * 从计划中删除素材
     *
     * @param scheduleId     计划的id
     * @param materialId     素材的id
     * @param resultCallback 结果回调
     */
    private void deleteMaterial(final String scheduleId, final String materialId, final DeferredResult resultCallback) {
        final ScheduleDao scheduleDao = daoSession.getScheduleDao();
        final ResourceDao resourceDao = daoSession.getResourceDao();
        final ScheduleRelationDao relationDao = daoSession.getScheduleRelationDao();
        try {
            // All reads, deletes and the update run inside one callInTx, so any throw rolls the
            // database work back and lands in the catch below; the returned schedule is not used
            // afterwards.
            daoSession.callInTx(new Callable<ScheduleEntity>() {
                @Override
                public ScheduleEntity call() {
                    // greenDAO load returns null for an unknown key; a null schedule throws at its
                    // first field access once taskInfo is found, which rolls back the whole
                    // transaction and ends in the error reply.
                    ScheduleEntity schedule = scheduleDao.load(scheduleId);
                    TaskInfo taskInfo = resourceDao.load(materialId);
                    //删除计划中对的素材信息
                    QueryBuilder<FileRecord> queryBuilder = relationDao.queryBuilder();
                    queryBuilder.where(ScheduleRelationDao.Properties.S_id.eq(scheduleId));
                    queryBuilder.where(ScheduleRelationDao.Properties.M_id.eq(materialId));
                    // The relation rows are removed before the null check below, so a missing
                    // resource row still unlinks the material from the schedule and the call
                    // reports success.
                    queryBuilder.buildDelete().executeDeleteWithoutDetachingEntities();

                    if (taskInfo == null) {
                        return null;
                    }

                    String path = null;
                    // Status 3 subtracts the material's own duration, which insertion stores in
                    // taskInfo.size, and status 2 subtracts the schedule's set duration; in both
                    // cases startTime holds the byte size. For example, totalDuration 100 with
                    // size 30 under status 3 gives 70. Other statuses leave path null, so no file
                    // is deleted later.
                    switch (taskInfo.status) {
                        case 3:
                            //从计划总时长中 减去 素材自身的播放时长, 总大小中移除素材的大小
                            schedule.totalDuration = schedule.totalDuration - taskInfo.size;
                            schedule.totalSize = schedule.totalSize - taskInfo.startTime;
                            path = taskInfo.url;
                            break;

                        case 2:
                            //从计划总时长中 减去 计划设定的播放时长, 总大小中移除素材的大小
                            schedule.totalDuration = schedule.totalDuration - schedule.duration;
                            schedule.totalSize = schedule.totalSize - taskInfo.startTime;
                            path = taskInfo.url;
                            break;
                    }

                    schedule.updateTime = System.currentTimeMillis();
                    //更新计划总时长及总大小
                    scheduleDao.update(schedule);

                    queryBuilder = relationDao.queryBuilder();
                    queryBuilder.where(ScheduleRelationDao.Properties.M_id.eq(materialId));
                    // Counted after this schedule's relation was removed, so zero means no
                    // schedule still lists the material and its resource row can go.
                    if (queryBuilder.count() == 0) {
                        //素材信息表中 同步删除数据
                        resourceDao.delete(taskInfo);
                        if (path != null) {
                            //是否存在同名文件
                            QueryBuilder<TaskInfo> builder = resourceDao.queryBuilder();
                            builder.where(ResourceDao.Properties.Content.eq(path));
                            // Stored files are named by content hash and can be shared, so the
                            // file is removed only when no remaining resource row has this path as
                            // its Content.
                            if (builder.buildCount().count() == 0) {
                                //没有其他素材引用该文件
                                FileStore.INSTANCE.deleteFile(new File(path));
                            }
                        }
                    }
                    return schedule;
                }
            });
        } catch (Throwable throwable) {
            // A transaction that threw, and so was rolled back, is reported as an error.
            resultCallback.error("-1", "删除素材失败", null);
            return;
        }

        // Reached only after the transaction committed without throwing, so success and error are
        // never both sent.
        resultCallback.success(null);
    }
}
