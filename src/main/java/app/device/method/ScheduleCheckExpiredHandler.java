/*
 * Answers fcn_schedule_check_expired. For each {id, updatetime} entry sent by the caller, it
 * compares the entry with the stored schedule and its relation rows and reports a numeric status.
 * All statuses are returned as a list under "data". handle only checks that data is a List and
 * passes the work to process. checkExpired walks the list, picks one of five status fillers per
 * entry, and replies once with success. Entries that are malformed or whose lookup throws are
 * dropped, so the reply can hold fewer items than were sent.
 */
package app.device.method;

import app.channel2.AsyncMethodHandler;
import app.channel2.DeferredResult;
import app.model.FileRecord;
import app.model.ScheduleEntity;
import app.storage.MapUtilsKt;

import db.DaoSession;

import dao.ScheduleDao;
import dao.ScheduleRelationDao;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.greenrobot.greendao.query.QueryBuilder;

public final class ScheduleCheckExpiredHandler extends AsyncMethodHandler {
    public final DaoSession daoSession;

    public ScheduleCheckExpiredHandler(DaoSession daoSession) {
        super("fcn_schedule_check_expired");
        this.daoSession = daoSession;
    }

    @Override
    public void handle(MethodCall call, MethodChannel.Result result) {
        // Only the presence of a List is checked here; the shape of each element is checked later
        // in checkExpired.
        final List data = (List) call.argument("data");
        if (data != null) {
            process(result, null, new Function1<DeferredResult, Unit>() {
                @Override
                public Unit invoke(DeferredResult p1) {
                    this.checkExpiredWith(p1);
                    return Unit.INSTANCE;
                }

                private void checkExpiredWith(DeferredResult resultCallback) {
                    checkExpired(data, resultCallback);
                }
            });
        } else {
            result.error("-1", "参数不合法", null);
        }
    }

    public final void checkExpired(List<?> argArray, DeferredResult callback) {
        final ScheduleDao scheduleDao = daoSession.getScheduleDao();
        final ScheduleRelationDao relationDao = daoSession.getScheduleRelationDao();
        final LinkedList statusList = new LinkedList<>();
        for (final Object item : argArray) {
            // Elements that are not maps, lack a String id, or lack an updatetime of type Long or
            // Integer are skipped and produce no status entry.
            Map argItem = item instanceof Map ? (Map) item : null;
            if (argItem != null) {
                Object idValue = argItem.get("id");
                String id = idValue instanceof String ? (String) idValue : null;
                if (id != null) {
                    // updatetime may arrive as Long or as Integer
                    Long lastUpdateTime = null;
                    Object updatetime = argItem.get("updatetime");
                    if (updatetime instanceof Long) {
                        lastUpdateTime = (Long) updatetime;
                    } else {
                        if (updatetime instanceof Integer) {
                            lastUpdateTime = (long) ((Integer) updatetime).intValue();
                        }
                    }
                    if (lastUpdateTime != null) {
                        long updateTime = lastUpdateTime;
                        try {
                            Function1 statusFiller = null;
                            // An id with no stored schedule row yields status -1.
                            ScheduleEntity schedule = scheduleDao.load(id);
                            if (schedule == null) {
                                statusFiller = new StatusNotFoundFiller(id, updateTime, scheduleDao, statusList, relationDao);
                            } else if (schedule.updateTime != updateTime) {
                                // When updateTime differs, publishTime 0 yields status 4 and any
                                // other value yields 2. For example, updatetime 5 sent as an
                                // Integer becomes 5L; against a stored 7 with publishTime 0, the
                                // entry gets status 4.
                                if (schedule.publishTime == 0L) {
                                    statusFiller = new StatusResetFiller(id, updateTime, scheduleDao, statusList, relationDao);
                                } else {
                                    statusFiller = new StatusPendingFiller(id, updateTime, scheduleDao, statusList, relationDao);
                                }
                            } else {
                                // When updateTime matches, the count of relation rows for this id
                                // decides the result: 0 gives status 3, and any higher count gives
                                // 1.
                                QueryBuilder<FileRecord> query = relationDao.queryBuilder();
                                query.where(ScheduleRelationDao.Properties.S_id.eq(id));
                                if (query.buildCount().count() == 0L) {
                                    statusFiller = new StatusCompletedFiller(id, updateTime, scheduleDao, statusList, relationDao);
                                } else {
                                    statusFiller = new StatusActiveFiller(id, updateTime, scheduleDao, statusList, relationDao);
                                }
                            }
                            // The chosen filler puts id and status into the map built here, and
                            // that map is appended in input order.
                            statusList.add(MapUtilsKt.buildHashMap(statusFiller));
                        } catch (Throwable e) {
                            // entries that fail are left out of the result
                        }
                    }
                }
            }
        }

        // Replies once, after the whole list is processed, with {data: statusList}; an empty input
        // list gives an empty data list.
        callback.success(MapUtilsKt.buildHashMap(new ExpiredListFiller(statusList)));
    }
}
