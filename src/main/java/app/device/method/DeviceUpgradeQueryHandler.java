/*
 * Returns the stored upgrade records for one user, together with the device each one belongs to,
 * for the Flutter method fcn_device_upgrade_query. handle rejects a call without a data map and
 * otherwise hands queryUpgrades to the inherited process method, which supplies the
 * DeferredResult. queryUpgrades reads AppInfo rows from the upgrade DAO and looks each one up in
 * the device DAO by user and box serial. It collects the matched pairs into two lists that
 * UpgradeDataMapper turns into the reply. A failure or an empty result becomes the same error
 * reply.
 */
package app.device.method;

import app.channel2.AsyncMethodHandler;
import app.channel2.DeferredResult;
import app.model.AppInfo;
import app.model.DeviceEntity;
import app.storage.MapUtilsKt;
import dao.DeviceDao;
import dao.DeviceUpgradeDao;
import db.DaoSession;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;
import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.query.QueryBuilder;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public final class DeviceUpgradeQueryHandler extends AsyncMethodHandler {

    public final DaoSession daoSession;

    public DeviceUpgradeQueryHandler(DaoSession daoSession) {
        super("fcn_device_upgrade_query");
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
                queryUpgrades(data, resultCallback);
                return Unit.INSTANCE;
            }
        });
    }

    public final void queryUpgrades(Map<?, ?> params, DeferredResult resultCallback) {
        String userId = null;
        Object userIdObj = params.get("user_id");
        if (userIdObj instanceof String) {
            userId = (String) userIdObj;
        }
        if (null == userId) {
            resultCallback.error("-1", "用户 Id 不能为空", null);
            return;
        }
        AbstractDao<DeviceEntity, Long> deviceDao = this.daoSession.getDeviceDao();
        AbstractDao<AppInfo, Long> infoDao = this.daoSession.getDeviceUpgradeDao();
        // The lists sit in Ref.ObjectRef holders that are passed to UpgradeDataMapper; both stay
        // null unless at least one upgrade matched a device.
        final Ref.ObjectRef<List<DeviceEntity>> deviceRef = new Ref.ObjectRef<>();
        deviceRef.element = null;
        final Ref.ObjectRef<List<AppInfo>> upgradeRef = new Ref.ObjectRef<>();
        upgradeRef.element = null;
        try {
            QueryBuilder<AppInfo> infoBuilder = infoDao.queryBuilder();
            infoBuilder.where(DeviceUpgradeDao.Properties.UsedId.eq(userId));
            List<AppInfo> existUpgradeList = infoBuilder.list();
            if (!existUpgradeList.isEmpty()) {
                LinkedList<DeviceEntity> devices = new LinkedList<>();
                List<AppInfo> upgrades = new ArrayList<>();
                // devices and upgrades grow together, so the device at each index is the one that
                // matched the upgrade at the same index.
                for (AppInfo appInfo : existUpgradeList) {
                    QueryBuilder<DeviceEntity> deviceBuilder = deviceDao.queryBuilder();
                    // The upgrade record's getAppId value is compared with the device's BoxSn
                    // column, scoped to the same user.
                    deviceBuilder.where(
                            DeviceDao.Properties.UsedId.eq(userId),
                            DeviceDao.Properties.BoxSn.eq(appInfo.getAppId()));
                    List<DeviceEntity> deviceEntities = deviceBuilder.list();
                    // an upgrade is kept only when exactly one local device matches it
                    AppInfo upgradeItem = appInfo;
                    // Example: three upgrades whose box serials match 1, 0 and 2 local devices
                    // keep only the first, which leaves one device and one upgrade.
                    if (deviceEntities.size() == 1) {
                        devices.add(deviceEntities.get(0));
                    } else {
                        upgradeItem = null;
                    }
                    if (upgradeItem != null) {
                        upgrades.add(upgradeItem);
                    }
                }
                // If no upgrade found its device, both holders stay null, and the caller gets the
                // same error as a user with no upgrade records.
                if (!devices.isEmpty()) {
                    deviceRef.element = devices;
                    upgradeRef.element = upgrades;
                }
            }
        } catch (Throwable e) {
            // a failed lookup is reported below as missing upgrade info
        }

        // The holders are assigned only after the loop finishes, so an exception partway through
        // leaves both null and leads to the error branch.
        if (deviceRef.element != null && upgradeRef.element != null) {
            resultCallback.success(MapUtilsKt.buildHashMap(
                    new UpgradeDataMapper(deviceRef, upgradeRef)));
        } else {
            resultCallback.error("-1", "本地不存在升级信息", null);
        }
    }
}
