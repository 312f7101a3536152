/*
 * Reads one page of schedule rows for a channel call. handle checks that page and size are
 * integers and hands selectPage to the inherited process. selectPage builds a query ordered by
 * CreateTime descending, converts each row with toFolderMap and replies with the list nested in
 * two maps.
 */
package app.device.method;

import app.channel2.AsyncMethodHandler;
import app.channel2.DeferredResult;
import app.model.ScheduleEntity;
import app.storage.MapUtilsKt;

import db.DaoSession;

import dao.ScheduleDao;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.greenrobot.greendao.query.QueryBuilder;

/**
 * Answers "fcn_schedule_select_page". Lists the schedules newest first, "size" to a page, pages
 * counted from 1; a page past the end is an empty list.
 */
public final class ScheduleSelectPageHandler extends AsyncMethodHandler {
    public final DaoSession daoSession;

    public ScheduleSelectPageHandler(DaoSession daoSession) {
        super("fcn_schedule_select_page");
        this.daoSession = daoSession;
    }

    @Override
    public void handle(MethodCall call, MethodChannel.Result result) {
        final Map data = (Map) call.argument("data");
        if (data == null) {
            result.error("-1", "参数不合法", null);
            return;
        }
        Object pageValue = data.get("page");
        // Only Integer values pass. A Long, a double or a string is treated as missing and
        // rejected.
        final Integer page = pageValue instanceof Integer ? (Integer) pageValue : null;
        Object sizeValue = data.get("size");
        final Integer size = sizeValue instanceof Integer ? (Integer) sizeValue : null;
        // Zero or negative values are rejected here, so selectPage only receives page and size of
        // 1 or more.
        if (page == null || page < 1 || size == null || size < 1) {
            result.error("-1", "分页参数不合法", null);
            return;
        }
        // Only calls for the same page and size share one run.
        process(result, Arrays.asList(page, size), new Function1<DeferredResult, Unit>() {
            @Override
            public Unit invoke(DeferredResult resultCallback) {
                selectPage(page, size, resultCallback);
                return Unit.INSTANCE;
            }
        });
    }

    public final void selectPage(int page, int size, DeferredResult callback) {
        QueryBuilder<ScheduleEntity> query = daoSession.getScheduleDao().queryBuilder();
        query.orderDesc(ScheduleDao.Properties.CreateTime);
        query.limit(size);
        // The offset skips the earlier pages. Page 3 with size 10 skips 20 rows and returns rows
        // 21 to 30 of the newest-first order.
        query.offset((page - 1) * size);
        final List<Map<Object, Object>> schedules = new ArrayList<>();
        // query.list() loads the whole page before any map is built.
        for (ScheduleEntity schedule : query.list()) {
            schedules.add(MapUtilsKt.toFolderMap(schedule));
        }
        // The reply shape is {"data": {"schedule": [...]}}.
        callback.success(MapUtilsKt.buildHashMap(map -> {
            map.put("data", MapUtilsKt.buildHashMap(dataMap -> {
                dataMap.put("schedule", schedules);
                return Unit.INSTANCE;
            }));
            return Unit.INSTANCE;
        }));
    }
}
