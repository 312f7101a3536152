/*
 * Looks up all stored devices for one user and returns them for the Flutter method
 * fcn_device_query. handle rejects a call without a data map and otherwise hands queryDevices to
 * the inherited process method, which supplies the DeferredResult. queryDevices reads rows through
 * the device DAO from the shared DaoSession and passes them to DeviceListMapper, so the reply has
 * the shape {"data": {"devices": [...]}}.
 */
package app.device.method;

import app.channel2.AsyncMethodHandler;
import app.channel2.DeferredResult;
import app.model.DeviceEntity;
import app.storage.MapUtilsKt;
import dao.DeviceDao;
import db.DaoSession;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.query.QueryBuilder;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.List;
import java.util.Map;

public final class DeviceQueryHandler extends AsyncMethodHandler {

    public final DaoSession daoSession;

    public DeviceQueryHandler(DaoSession daoSession) {
        super("fcn_device_query");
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
                queryDevices(data, resultCallback);
                return Unit.INSTANCE;
            }
        });
    }

    public final void queryDevices(Map<?, ?> params, DeferredResult resultCallback) {
        String userId = null;
        Object userIdObj = params.get("user_id");
        if (userIdObj instanceof String) {
            userId = (String) userIdObj;
        }
        if (null == userId) {
            resultCallback.error("-1", "用户 Id 不能为空", null);
            return;
        }
        AbstractDao<DeviceEntity, Long> dao = this.daoSession.getDeviceDao();
        List<DeviceEntity> queried = null;
        // succeeded records whether the query threw, so the database call stays inside the try
        // while the reply is sent outside it.
        boolean succeeded;
        try {
            QueryBuilder<DeviceEntity> queryBuilder = dao.queryBuilder();
            queryBuilder.where(DeviceDao.Properties.UsedId.eq(userId));
            queried = queryBuilder.list();
            succeeded = true;
        } catch (Throwable e) {
            succeeded = false;
        }
        if (succeeded) {
            List<DeviceEntity> list = queried;
            // The fallback to an empty list guarantees DeviceListMapper a non-null list; a user
            // with no devices gets a success with an empty devices array, not an error.
            if (list == null) {
                list = CollectionsKt.emptyList();
            }
            resultCallback.success(MapUtilsKt.buildHashMap(new DeviceListMapper(list)));
        } else {
            resultCallback.error("-1", "查询设备列表失败", null);
        }
    }
}
