/*
 * Handles the "fcn_device_upgrade_clear" call, which removes a user's stored upgrade rows. handle
 * requires a data map. It then runs clearUpgrades through the inherited process, which supplies
 * the DeferredResult used for the reply. clearUpgrades issues one bulk delete on DeviceUpgradeDao,
 * filtered on the USED_ID column.
 */
package app.device.method;

import app.channel2.AsyncMethodHandler;
import app.channel2.DeferredResult;
import app.model.AppInfo;
import dao.DeviceUpgradeDao;
import db.DaoSession;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import org.greenrobot.greendao.query.QueryBuilder;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Map;

/**
 * 升级信息清空
 */
public final class DeviceUpgradeClearHandler extends AsyncMethodHandler {

    public final DaoSession daoSession;

    public DeviceUpgradeClearHandler(DaoSession daoSession) {
        super("fcn_device_upgrade_clear");
        this.daoSession = daoSession;
    }

    @Override
    public void handle(MethodCall call, MethodChannel.Result result) {
        final Map<?, ?> data = (Map<?, ?>) call.argument("data");
        // Without a data map the call is answered with an error at once and no work is queued.
        if (data == null) {
            result.error("-1", "参数不合法", null);
            return;
        }
        this.process(result, null, new Function1<DeferredResult, Unit>() {
            @Override
            public Unit invoke(DeferredResult resultCallback) {
                clearUpgrades(data, resultCallback);
                return Unit.INSTANCE;
            }
        });
    }

    /**
     * Deletes every upgrade row stored for user_id and answers true, or an error when the delete
     * fails, as the device clear does.
     */
    public final void clearUpgrades(Map<?, ?> params, DeferredResult resultCallback) {
        Object userIdObj = params.get("user_id");
        // When user_id is missing or not a String, the delete is skipped and the call still
        // reaches the success reply.
        if (userIdObj instanceof String) {
            try {
                QueryBuilder<AppInfo> queryBuilder = this.daoSession.getDeviceUpgradeDao().queryBuilder();
                queryBuilder.where(DeviceUpgradeDao.Properties.UsedId.eq(userIdObj));
                // The SQL delete runs directly, and entities the session has already cached stay
                // attached.
                queryBuilder.buildDelete().executeDeleteWithoutDetachingEntities();
            } catch (Throwable e) {
                // a failed delete is reported as an error
                resultCallback.error("-1", "清除升级信息失败", null);
                return;
            }
        }
        resultCallback.success(true);
    }
}
