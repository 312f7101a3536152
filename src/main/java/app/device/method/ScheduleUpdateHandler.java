/*
 * Updates one stored schedule from a channel call. handle requires a data map and passes
 * updateSchedule to the inherited process, with the map as its single list entry. updateSchedule
 * checks the nested schedule map and its String id, then loads the row. It applies the present
 * fields inside a transaction and replies with the id. When the duration changes,
 * countType2Materials supplies the multiplier used to adjust totalDuration.
 */
package app.device.method;

import app.channel2.AsyncMethodHandler;
import app.channel2.DeferredResult;
import app.model.FileRecord;
import app.model.ScheduleEntity;
import app.model.TaskInfo;
import app.storage.MapUtilsKt;

import db.DaoSession;

import dao.ScheduleDao;
import dao.ScheduleRelationDao;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Collections;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.greenrobot.greendao.query.QueryBuilder;

/**
 * Answers "fcn_schedule_update". Sets the given fields of a stored schedule and replies with its
 * id.
 */
public final class ScheduleUpdateHandler extends AsyncMethodHandler {
    public final DaoSession daoSession;

    public ScheduleUpdateHandler(DaoSession daoSession) {
        super("fcn_schedule_update");
        this.daoSession = daoSession;
    }

    @Override
    public void handle(MethodCall call, MethodChannel.Result result) {
        final Map data = (Map) call.argument("data");
        if (data != null) {
            process(result, Collections.singletonList(data), new Function1<DeferredResult, Unit>() {
                @Override
                public Unit invoke(DeferredResult resultCallback) {
                    updateSchedule(data, resultCallback);
                    return Unit.INSTANCE;
                }
            });
        } else {
            result.error("-1", "参数不合法", null);
        }
    }

    /**
     * name, direction, duration and publishtime are each optional; a field that is missing or of
     * another type keeps its stored value.
     */
    public final void updateSchedule(Map<?, ?> argArray, DeferredResult callback) {
        Object scheduleValue = argArray.get("schedule");
        // The schedule map inside data is the source of the id and of every field read below.
        final Map schedule = scheduleValue instanceof Map ? (Map) scheduleValue : null;
        if (schedule == null) {
            callback.error("-1", "计划数据不存在", null);
            return;
        }
        Object idValue = schedule.get("id");
        final String id = idValue instanceof String ? (String) idValue : null;
        if (id == null) {
            callback.error("-1", "计划 id 不合法", null);
            return;
        }
        final ScheduleDao scheduleDao = daoSession.getScheduleDao();
        // load looks the row up by primary key, and an unknown id ends with an error before any
        // transaction starts.
        final ScheduleEntity scheduleBean = scheduleDao.load(id);
        if (scheduleBean == null) {
            callback.error("-1", "计划不存在", null);
            return;
        }
        try {
            // Field changes, the relation count and the update run in one transaction, so a throw
            // leaves the stored row unchanged.
            daoSession.runInTx(new Runnable() {
                @Override
                public void run() {
                    Object name = schedule.get("name");
                    if (name instanceof String) {
                        scheduleBean.name = (String) name;
                    }
                    Object direction = schedule.get("direction");
                    // direction accepts only an Integer; any other type keeps the stored value.
                    if (direction instanceof Integer) {
                        scheduleBean.direction = (Integer) direction;
                    }
                    Long duration = toLong(schedule.get("duration"));
                    if (duration != null) {
                        // Each type 2 material counts the schedule's duration in the total.
                        scheduleBean.totalDuration += (duration - scheduleBean.duration) * countType2Materials(id);
                        // The old duration is overwritten only after the difference above has used
                        // it.
                        scheduleBean.duration = duration;
                    }
                    Long publishTime = toLong(schedule.get("publishtime"));
                    if (publishTime != null) {
                        scheduleBean.publishTime = publishTime;
                    }
                    // updateTime is refreshed on every successful call, even when no field in the
                    // map changed.
                    scheduleBean.updateTime = System.currentTimeMillis();
                    scheduleDao.update(scheduleBean);
                }
            });
        } catch (Throwable e) {
            callback.error("-1", "更新计划失败", null);
            return;
        }
        // The reply shape is {"data": {"id": <id>}}.
        callback.success(MapUtilsKt.buildHashMap(map -> {
            map.put("data", MapUtilsKt.buildHashMap(idMap -> {
                idMap.put("id", id);
                return Unit.INSTANCE;
            }));
            return Unit.INSTANCE;
        }));
    }

    /**
     * Counts the schedule's relation rows whose path loads a resource with status 2. A relation
     * pointing to a missing resource is not counted, and each relation costs one extra load.
     */
    private long countType2Materials(String scheduleId) {
        QueryBuilder<FileRecord> query = daoSession.getScheduleRelationDao().queryBuilder();
        query.where(ScheduleRelationDao.Properties.S_id.eq(scheduleId));
        long count = 0;
        for (FileRecord relation : query.list()) {
            // relation.path serves as the resource key for load.
            TaskInfo material = daoSession.getResourceDao().load(relation.path);
            if (material != null && material.status == 2) {
                count++;
            }
        }
        return count;
    }

    /**
     * Flutter's standard codec sends integers that fit in 32 bits as Integer and larger ones as
     * Long.
     */
    private static Long toLong(Object value) {
        if (value instanceof Long) {
            return (Long) value;
        }
        // An Integer is widened, so 5 becomes 5L. Null, doubles and other types give null, and the
        // caller then leaves the field alone.
        return value instanceof Integer ? Long.valueOf((Integer) value) : null;
    }
}
