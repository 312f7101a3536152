/*
 * Adds a material to a schedule when the "fcn_material_insert" channel call arrives. handle checks
 * the "data" map for an "s_id" string and a "material" map, then hands an InsertMaterialRequest to
 * process, which asks for external-storage write permission before insertMaterial runs.
 * insertMaterial validates the material's fields and copies any non-text file into storage named
 * by its MD5. In one transaction it then adds the material's size and duration to the schedule,
 * stores a TaskInfo row and appends a relation row after the schedule's highest play order. On
 * success the reply carries the new material as a nested map.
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
import app.storage.MapUtilsKt;
import cn.com.tortevan.dxe.elec_mobile.MainActivity;
import dao.ResourceDao;
import dao.ScheduleDao;
import dao.ScheduleRelationDao;
import db.DaoSession;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;
import org.greenrobot.greendao.query.QueryBuilder;

/*
 * 添加素材到指定计划
 */
public final class MaterialInsertHandler extends MethodProcessor {

    private final DaoSession daoSession;

    //请求码
    private final int tag = IdCounter.INSTANCE.next();

    public MaterialInsertHandler(DaoSession daoSession, MainActivity.MessageHandler mainHandler) {
        super(mainHandler, "fcn_material_insert");
        this.daoSession = daoSession;
    }

    @Override
    public void handle(MethodCall methodCall, MethodChannel.Result result) {
        // Each check replies with error "-1" and returns; a value of the wrong type counts as
        // missing. The fields inside the material map are checked later, only after permission is
        // granted.
        Map<?, ?> param = methodCall.argument("data");
        if (param == null) {
            result.error("-1", "参数不合法", null);
            return;
        }

        Object scheduleIdValue = param.get("s_id");
        String scheduleId = scheduleIdValue instanceof String ? (String) scheduleIdValue : null;
        if (scheduleId == null) {
            result.error("-1", "无计划id", null);
            return;
        }

        Object materialValue = param.get("material");
        Map<?, ?> material = materialValue instanceof Map ? (Map<?, ?>) materialValue : null;
        if (material == null) {
            result.error("-1", "无素材", null);
            return;
        }

        process(result, null, new InsertMaterialRequest(scheduleId, material));
    }

    private class InsertMaterialRequest implements Function1<DeferredResult, Unit> {
        private final String scheduleId;
        /**
         * Raw map kept as received from the channel; its fields are read and validated only in
         * insertMaterial.
         */
        private final Map material;

        InsertMaterialRequest(String scheduleId, Map material) {
            this.scheduleId = scheduleId;
            this.material = material;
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

                // Denied permission replies with success(null), the same reply a failed
                // transaction gets below.
                if (granted) {
                    insertMaterial(scheduleId, material, resultCallback);

                } else {
                    resultCallback.success(null);
                }

                return Unit.INSTANCE;
            }
        }
    }

    /**
     * 添加素材到计划中
     *
     * @param scheduleId     计划的id
     * @param material       素材信息
     * @param resultCallback 结果回调
     */
    private void insertMaterial(final String scheduleId, final Map<?, ?> material, final DeferredResult resultCallback) {
        Object typeValue = material.get("type");
        Integer type = typeValue instanceof Integer ? (Integer) typeValue : null;
        if (type == null) {
            resultCallback.error("-1", "素材类型不合法", null);
            return;
        }

        Object nameValue = material.get("name");
        String name = nameValue instanceof String ? (String) nameValue : null;
        if (name == null) {
            resultCallback.error("-1", "素材名称不合法", null);
            return;
        }

        Object contentValue = material.get("content");
        String content = contentValue instanceof String ? (String) contentValue : null;
        if (content == null) {
            resultCallback.error("-1", "素材内容不合法", null);
            return;
        }

        // The Flutter standard codec sends an integer as Integer or Long depending on its
        // magnitude, so both are accepted and an Integer is widened; for example, Integer 2048
        // becomes 2048L. Any other type, such as a Double, is rejected.
        Object sizeValue = material.get("size");
        Long size = sizeValue instanceof Long ? (Long) sizeValue : null;
        if (size == null) {
            Integer integer = sizeValue instanceof Integer ? (Integer) sizeValue : null;
            if (integer != null) {
                size = integer.longValue();
            }
        }
        if (size == null) {
            resultCallback.error("-1", "素材体积不合法", null);
            return;
        }

        Object durationValue = material.get("duration");
        Long duration = durationValue instanceof Long ? (Long) durationValue : null;
        if (duration == null) {
            Integer integer = durationValue instanceof Integer ? (Integer) durationValue : null;
            if (integer != null) {
                duration = integer.longValue();
            }
        }
        // The same Integer-or-Long rule applies to duration; a missing or non-integer value ends
        // the call here, before any file or database work.
        if (duration == null) {
            resultCallback.error("-1", "素材播放时长不合法", null);
            return;
        }

        final TaskInfo taskInfo = new TaskInfo();
        final long _size = size;
        final long _duration = duration;
        final long _time = System.currentTimeMillis();

        String md5 = null;
        File dest = null;
        // Type 1 keeps content as-is and has no MD5. Every other type treats content as a file
        // path, hashes it and copies it to the storage file chosen by that hash, so identical
        // files share one destination. A null MD5 or a failed copy replies with an error before
        // any database change.
        if (type != 1) {//拷贝文件
            File file = new File(content);
            md5 = FileStore.INSTANCE.computeMd5(file);
            if (md5 == null) {
                resultCallback.error("-1", "计算文件 MD5 失败", null);
                return;
            }
            dest = FileStore.INSTANCE.getResourceFile(md5);
            if (!FileStore.INSTANCE.copyFile(file, dest)) {
                resultCallback.error("-1", "复制文件失败", null);
                return;
            }
        }

        // TaskInfo fields are used as follows: title holds a fresh UUID that links the relation
        // row, status the type, path the name, label the MD5 or null, startTime the byte size,
        // endTime the creation time and size the duration. The delete handler reads them with the
        // same mapping.
        taskInfo.title = UUID.randomUUID().toString();
        taskInfo.status = type;
        taskInfo.path = name;

        if (dest != null) {
            //保存新的文件地址
            taskInfo.url = dest.getAbsolutePath();
        } else {
            //直接保存素材内容
            taskInfo.url = content;
        }

        taskInfo.label = md5;
        taskInfo.startTime = _size;
        taskInfo.endTime = _time;
        taskInfo.size = _duration;

        // The anonymous Runnable cannot assign a local variable, so the computed order is kept in
        // this mutable holder.
        final Ref.IntRef order = new Ref.IntRef();
        order.element = 0;

        final ScheduleDao scheduleDao = daoSession.getScheduleDao();
        final ResourceDao resourceDao = daoSession.getResourceDao();
        final ScheduleRelationDao relationDao = daoSession.getScheduleRelationDao();

        boolean succeeded;
        try {
            // The schedule update, resource insert and relation insert share one runInTx. A throw,
            // including one from a null schedule when s_id matches no row, rolls all of them back.
            daoSession.runInTx(new Runnable() {
                @Override
                public void run() {
                    //更新计划信息
                    ScheduleEntity schedule = scheduleDao.load(scheduleId);
                    //素材总大小
                    schedule.totalSize = schedule.totalSize + _size;
                    //根据不同素材类型, 更新素材播放总时长
                    switch (taskInfo.status) {
                        // Status 3 adds the material's own duration, status 2 adds the schedule's
                        // set duration instead, and any other type changes only totalSize.
                        case 3:
                            schedule.totalDuration = schedule.totalDuration + _duration;
                            break;

                        case 2:
                            //按计划设定的播放时长累加
                            schedule.totalDuration = schedule.totalDuration + schedule.duration;
                            break;
                    }

                    //更新计时
                    schedule.updateTime = System.currentTimeMillis();

                    //更新日程表中素材总大小及总时长
                    scheduleDao.update(schedule);

                    //同步保存素材到本地数据表
                    resourceDao.insert(taskInfo);

                    //计算排序号
                    QueryBuilder<FileRecord> queryBuilder = relationDao.queryBuilder();
                    // Looks for this schedule's relation with the largest order, which is kept in
                    // the relation's size field.
                    queryBuilder.where(ScheduleRelationDao.Properties.S_id.eq(scheduleId));
                    queryBuilder.orderDesc(ScheduleRelationDao.Properties.PlayOrder);
                    queryBuilder.limit(1);

                    // Reads the relation with the highest PlayOrder and adds 1. A highest row with
                    // size 4 gives 5. With no rows, or a null size, the order is 1.
                    FileRecord last = queryBuilder.unique();
                    order.element = (last == null || last.size == null ? 0 : last.size) + 1;

                    //更新素材计划表信息
                    FileRecord relation = new FileRecord();
                    // name gets a fresh UUID, type gets the schedule id, and path gets the
                    // TaskInfo title, which is the key the order handler matches against its id
                    // list.
                    relation.name = UUID.randomUUID().toString();
                    relation.type = scheduleId;
                    relation.path = taskInfo.title;
                    relation.size = order.element;
                    relationDao.insert(relation);

                    //计算素材的排序号
                    taskInfo.count = order.element;
                }
            });
            succeeded = true;
        } catch (Throwable throwable) {
            succeeded = false;
        }

        // A failed transaction is reported as success(null) rather than as an error.
        if (succeeded) {
            Map<Object, Object> data = MapUtilsKt.buildHashMap(new MaterialDataMapper(taskInfo));
            resultCallback.success(data);
        } else {
            resultCallback.success(null);
        }
    }

    /**
     * Builds the success reply: the outer map gets key "data", and its value is another map whose
     * "material" entry is produced by toFileMap from the saved TaskInfo.
     */
    private class MaterialDataMapper implements Function1<HashMap<Object, Object>, Unit> {
        private final TaskInfo taskInfo;

        MaterialDataMapper(TaskInfo taskInfo) {
            this.taskInfo = taskInfo;
        }

        @Override
        public Unit invoke(HashMap<Object, Object> it) {
            putMaterialData(it);
            return Unit.INSTANCE;
        }

        private void putMaterialData(HashMap<Object, Object> it) {
            it.put("data", MapUtilsKt.buildHashMap(new Function1<HashMap<Object, Object>, Unit>() {
                @Override
                public Unit invoke(HashMap<Object, Object> map) {
                    putMaterial(map);
                    return Unit.INSTANCE;
                }

                private void putMaterial(HashMap<Object, Object> map) {
                    map.put("material", MapUtilsKt.toFileMap(taskInfo));
                }
            }));
        }
    }
}
