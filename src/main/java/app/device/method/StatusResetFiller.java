/*
 * Fills one entry of the expired-check reply by putting the schedule id and status 4 into the
 * given map. ScheduleCheckExpiredHandler picks it when the sent updatetime differs from the stored
 * updateTime and the stored publishTime is 0.
 */
package app.device.method;

import dao.ScheduleDao;
import dao.ScheduleRelationDao;

import java.util.HashMap;
import java.util.LinkedList;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class StatusResetFiller extends Lambda implements Function1 {
    public final String id;

    public StatusResetFiller(final String id, final long lastUpdateTime, final ScheduleDao scheduleDao, LinkedList statusList, ScheduleRelationDao relationDao) {
        super(1);
        this.id = id;
    }

    @Override
    public Object invoke(Object o) {
        this.fillStatus((HashMap) o);
        return Unit.INSTANCE;
    }

    public final void fillStatus(HashMap<Object, Object> dataMap) {
        dataMap.put("id", this.id);
        dataMap.put("status", 4);
    }
}
