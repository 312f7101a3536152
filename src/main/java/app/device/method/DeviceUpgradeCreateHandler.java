/*
 * Handles the "fcn_device_upgrade_create" call. handle requires a data map and passes it, wrapped
 * in a one-element list, to the inherited process along with createUpgrades. createUpgrades checks
 * user_id and the upgrade list, then rewrites the rows inside one session transaction and answers
 * true or an error.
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Saves each map in the "upgrade" list as an upgrade of the top-level user_id, replacing that
 * user's earlier upgrade for the same box_sn.
 */
public final class DeviceUpgradeCreateHandler extends AsyncMethodHandler {

    public final DaoSession daoSession;

    public DeviceUpgradeCreateHandler(DaoSession daoSession) {
        super("fcn_device_upgrade_create");
        this.daoSession = daoSession;
    }

    @Override
    public void handle(MethodCall call, MethodChannel.Result result) {
        final Map<?, ?> data = (Map<?, ?>) call.argument("data");
        if (data == null) {
            result.error("-1", "参数不合法", null);
            return;
        }
        this.process(result, Collections.singletonList(data), new Function1<DeferredResult, Unit>() {
            @Override
            public Unit invoke(DeferredResult resultCallback) {
                createUpgrades(data, resultCallback);
                return Unit.INSTANCE;
            }
        });
    }

    public final void createUpgrades(Map<?, ?> params, DeferredResult result) {
        Object userIdObj = params.get("user_id");
        // A user_id of any type other than String counts as missing and is rejected before any
        // database work.
        final String userId = userIdObj instanceof String ? (String) userIdObj : null;
        if (null == userId) {
            result.error("-1", "用户 Id 不能为空", null);
            return;
        }
        Object upgradeDataObj = params.get("upgrade");
        final List<Map<?, ?>> upgrades = new ArrayList<>();
        // A non-list upgrade value and non-map elements are dropped. A list with no maps therefore
        // ends in the same no-data error as a missing list.
        if (upgradeDataObj instanceof List) {
            for (Object item : (List<?>) upgradeDataObj) {
                if (item instanceof Map) {
                    upgrades.add((Map<?, ?>) item);
                }
            }
        }
        if (upgrades.isEmpty()) {
            result.error("-1", "升级数据不存在", null);
            return;
        }
        final DeviceUpgradeDao upgradeDao = this.daoSession.getDeviceUpgradeDao();
        try {
            // All deletes and inserts share one transaction, so a throw on any item also undoes
            // the items written before it.
            this.daoSession.runInTx(new Runnable() {
                @Override
                public void run() {
                    // An item lacking box_sn, md5, version or url is skipped.
                    for (Map<?, ?> item : upgrades) {
                        Object boxSn = item.get("box_sn");
                        Object md5 = item.get("md5");
                        Object version = item.get("version");
                        Object url = item.get("url");
                        if (!(boxSn instanceof String && md5 instanceof String
                                && version instanceof String && url instanceof String)) {
                            continue;
                        }
                        QueryBuilder<AppInfo> queryBuilder = upgradeDao.queryBuilder();
                        // Deleting before inserting leaves exactly one row for this user and
                        // box_sn after each item. For example, two items with box_sn "A" in one
                        // list leave only the second.
                        queryBuilder.where(DeviceUpgradeDao.Properties.UsedId.eq(userId),
                                DeviceUpgradeDao.Properties.BoxSn.eq(boxSn));
                        queryBuilder.buildDelete().executeDeleteWithoutDetachingEntities();
                        // The five checked strings are passed in the order box_sn, user id, md5,
                        // version, url.
                        upgradeDao.insert(new AppInfo((String) boxSn, userId, (String) md5,
                                (String) version, (String) url, ""));
                    }
                }
            });
        } catch (Throwable e) {
            // Any throw inside the transaction, including from a delete, becomes this single error
            // and no success is sent.
            result.error("-1", "创建升级信息失败", null);
            return;
        }
        // Success is sent even when every item was skipped for missing fields.
        result.success(true);
    }
}
