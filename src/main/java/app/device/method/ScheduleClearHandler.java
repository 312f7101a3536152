/*
 * Answers fcn_schedule_clear. After checking that data.userId is a String, it asks for storage
 * write permission through ClearPermissionRequest. Once permission is granted, it deletes all
 * resource, relation and schedule rows, plus the files of resources not in status 1, in one DAO
 * transaction. It then replies success with null.
 */
package app.device.method;

import app.channel.MethodProcessor;
import app.channel2.DeferredResult;
import app.storage.IdCounter;

import cn.com.tortevan.dxe.elec_mobile.MainActivity.MessageHandler;

import db.DaoSession;

import dao.ResourceDao;
import dao.ScheduleDao;
import dao.ScheduleRelationDao;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Map;

public final class ScheduleClearHandler extends MethodProcessor {
    public final DaoSession daoSession;
    public final int requestCode;

    public ScheduleClearHandler(DaoSession daoSession, MessageHandler mainHandler) {
        super(mainHandler, "fcn_schedule_clear");
        this.daoSession = daoSession;
        // Each handler instance takes its own request code from IdCounter once, at construction,
        // and reuses it for its permission requests.
        this.requestCode = IdCounter.INSTANCE.next();
    }

    @Override
    public void handle(MethodCall call, MethodChannel.Result result) {
        Map data = call.argument("data");
        if (data != null) {
            Object userIdValue = data.get("userId");
            String userId = userIdValue instanceof String ? (String) userIdValue : null;
            if (userId != null)
                process(result, null, new ClearPermissionRequest(this, userId));
            else
                result.error("-1", "计划 id 不合法", null);
        } else
            result.error("-1", "参数不合法", null);
    }

    public final void clearSchedules(String userId, DeferredResult callback) {
        final ScheduleDao scheduleDao = daoSession.getScheduleDao();
        final ResourceDao resourceDao = daoSession.getResourceDao();
        final ScheduleRelationDao relationDao = daoSession.getScheduleRelationDao();
        // runInTx returns only after the task has run, so the success reply below follows the
        // clear.
        daoSession.runInTx(new ClearDatabaseTask(resourceDao, relationDao, scheduleDao));
        callback.success(null);
    }
}
