/*
 * Deletes the stored device row identified by a user and a box serial number, for the Flutter
 * method fcn_device_delete. handle rejects a call that lacks a data map, then passes deleteDevice
 * to the inherited process method, which supplies the DeferredResult it reports through. Both
 * user_id and box_sn must be Strings; if either is missing, the call ends with an error before the
 * database is touched.
 */
package app.device.method;

import app.channel2.AsyncMethodHandler;
import app.channel2.DeferredResult;
import app.model.DeviceEntity;
import dao.DeviceDao;
import db.DaoSession;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.query.QueryBuilder;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Map;

public final class DeviceDeleteHandler extends AsyncMethodHandler {

    public final DaoSession daoSession;

    public DeviceDeleteHandler(DaoSession daoSession) {
        super("fcn_device_delete");
        this.daoSession = daoSession;
    }

    @Override
    public void handle(MethodCall call, MethodChannel.Result result) {
        final Map<?, ?> data = (Map<?, ?>) call.argument("data");
        if (data == null) {
            result.error("-1", "参数不合法", null);
            return;
        }
        this.process(result, null, new Function1<DeferredResult, Unit>() {
            @Override
            public Unit invoke(DeferredResult resultCallback) {
                deleteDevice(data, resultCallback);
                return Unit.INSTANCE;
            }
        });
    }

    public final void deleteDevice(Map<?, ?> params, DeferredResult resultCallback) {
        String userId = null;
        Object userIdObj = params.get("user_id");
        if (userIdObj instanceof String) {
            userId = (String) userIdObj;
        }
        if (null == userId) {
            resultCallback.error("-1", "用户 Id 不能为空", null);
            return;
        }
        String boxSn = null;
        Object boxSnObj = params.get("box_sn");
        if (boxSnObj instanceof String) {
            boxSn = (String) boxSnObj;
        }
        if (null == boxSn) {
            resultCallback.error("-1", "设备 boxSn 不能为空", null);
            return;
        }
        AbstractDao<DeviceEntity, Long> deviceDao = this.daoSession.getDeviceDao();
        boolean deleted;
        try {
            QueryBuilder<DeviceEntity> queryBuilder = deviceDao.queryBuilder();
            // greenDAO joins the two conditions with AND, so a row is deleted only when both the
            // user and the box serial match; matching no row still counts as a success.
            queryBuilder.where(DeviceDao.Properties.UsedId.eq(userId), DeviceDao.Properties.BoxSn.eq(boxSn));
            // build the delete query and run it
            queryBuilder.buildDelete().executeDeleteWithoutDetachingEntities();
            deleted = true;
        } catch (Throwable e) {
            deleted = false;
        }
        // The reply is a Boolean rather than an error: true once the delete statement ran without
        // throwing, whether or not any row matched, and false if it threw.
        resultCallback.success(deleted);
    }
}
