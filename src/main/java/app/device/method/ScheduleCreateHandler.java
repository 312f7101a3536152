/*
 * Answers fcn_schedule_create by inserting a new schedule named from data.schedule.name and
 * replying with its generated id. handle only checks that data is a Map. createSchedule validates
 * the nested schedule map and its name, fills a new ScheduleEntity with fixed defaults, inserts
 * it, and reports through the DeferredResult.
 */
package app.device.method;

import app.channel2.AsyncMethodHandler;
import app.channel2.DeferredResult;
import app.model.ScheduleEntity;

import db.DaoSession;

import dao.ScheduleDao;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class ScheduleCreateHandler extends AsyncMethodHandler {
    public final DaoSession daoSession;

    public ScheduleCreateHandler(DaoSession daoSession) {
        super("fcn_schedule_create");
        this.daoSession = daoSession;
    }

    @Override
    public void handle(MethodCall call, MethodChannel.Result result) {
        final Map data = (Map) call.argument("data");
        if (data != null) {
            process(result, null, new Function1<DeferredResult, Unit>() {
                @Override
                public Unit invoke(DeferredResult p1) {
                    this.createScheduleWith(p1);
                    return Unit.INSTANCE;
                }

                private void createScheduleWith(DeferredResult resultCallback) {
                    createSchedule(data, resultCallback);
                }
            });
        } else {
            result.error("-1", "参数不合法", null);
        }
    }

    /**
     * There are three outcomes. Invalid input gives error code -1 with a message; a failed insert
     * gives success with null; a successful insert gives {data: {id: ...}}.
     */
    public final void createSchedule(Map<?, ?> argArray, DeferredResult callback) {
        String errMsg;
        Object scheduleValue = argArray.get("schedule");
        Map schedule = scheduleValue instanceof Map ? (Map) scheduleValue : null;
        if (schedule != null) {
            Object nameValue = schedule.get("name");
            String name = nameValue instanceof String ? (String) nameValue : null;
            if (name != null) {
                ScheduleEntity scheduleBean = new ScheduleEntity();
                // A random UUID string is the key, so repeated calls with the same name create
                // separate schedules.
                scheduleBean.id = UUID.randomUUID().toString();
                scheduleBean.name = name;
                scheduleBean.state = 1;
                scheduleBean.duration = 5000L;
                // createTime and updateTime come from two clock reads and can differ by a
                // millisecond. Because publishTime starts at 0, the expired check reports status 4
                // rather than 2 once a sent updatetime no longer matches.
                scheduleBean.createTime = System.currentTimeMillis();
                scheduleBean.updateTime = System.currentTimeMillis();
                scheduleBean.publishTime = 0L;
                scheduleBean.finishTime = 0L;
                boolean inserted;
                try {
                    ScheduleDao scheduleDao = daoSession.getScheduleDao();
                    scheduleDao.insert(scheduleBean);
                    inserted = true;
                } catch (Throwable e) {
                    inserted = false;
                }

                if (inserted) {
                    HashMap data = new HashMap<>();
                    HashMap idMap = new HashMap<>();
                    idMap.put("id", scheduleBean.id);
                    data.put("data", idMap);
                    callback.success(data);
                } else {
                    callback.success(null);
                }

                // Returning here limits the error reply below to the two invalid-input paths.
                return;
            }
            errMsg = "计划名不能为空";
        } else {
            errMsg = "计划数据不存在";
        }
        callback.error("-1", errMsg, null);
    }
}
