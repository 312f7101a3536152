/*
 * Deletes every stored device row belonging to one user, in answer to the Flutter method call
 * fcn_device_clear. handle checks that the call carries a data map, then hands clearDevice to the
 * inherited process method, which supplies the DeferredResult that clearDevice replies through.
 * The delete is built with greenDAO's query builder on the device DAO taken from the shared
 * DaoSession.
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

/**
 * 设备清空
 */
public final class DeviceClearHandler extends AsyncMethodHandler {

    public final DaoSession daoSession;

    public DeviceClearHandler(DaoSession daoSession) {
        super("fcn_device_clear");
        this.daoSession = daoSession;
    }

    @Override
    public void handle(MethodCall call, MethodChannel.Result result) {
        // A call without a data argument is refused at once through the raw MethodChannel result,
        // before process is ever invoked.
        final Map<?, ?> data = (Map<?, ?>) call.argument("data");
        if (data == null) {
            result.error("-1", "参数不合法", null);
            return;
        }
        this.process(result, null, new Function1<DeferredResult, Unit>() {
            @Override
            public Unit invoke(DeferredResult resultCallback) {
                clearDevice(data, resultCallback);
                return Unit.INSTANCE;
            }
        });
    }

    public final void clearDevice(Map<?, ?> params, DeferredResult resultCallback) {
        String userId = null;
        // A missing or non-String user_id, such as the number 42, leaves userId null, and the
        // delete is then skipped rather than rejected.
        Object userIdObj = params.get("user_id");
        if (userIdObj instanceof String) {
            userId = (String) userIdObj;
        }
        if (null != userId) {
            AbstractDao<DeviceEntity, Long> deviceDao = this.daoSession.getDeviceDao();
            try {
                QueryBuilder<DeviceEntity> queryBuilder = deviceDao.queryBuilder();
                // Only rows whose UsedId column equals the given user are matched, so other users'
                // devices are untouched.
                queryBuilder.where(DeviceDao.Properties.UsedId.eq(userId));
                // build the delete query and run it
                queryBuilder.buildDelete().executeDeleteWithoutDetachingEntities();
            } catch (Throwable e) {
                // a failed delete is reported as an error
                resultCallback.error("-1", "清除设备失败", null);
                return;
            }
        }
        // True for a skipped clear too, so the caller cannot tell it from a cleared table.
        resultCallback.success(true);
    }
}
