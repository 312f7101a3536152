/*
 * Copies one AppInfo upgrade record into a HashMap under the keys of the reply's upgrade array,
 * filling each key from a single AppInfo getter. UpgradeDataMapper runs it once for each upgrade.
 */
package app.device.method;

import app.model.AppInfo;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import java.util.HashMap;

public final class UpgradeMapper extends Lambda<Unit> implements Function1<HashMap<Object, Object>, Unit> {

    private final AppInfo upgrade;

    public UpgradeMapper(AppInfo upgrade) {
        super(1);
        this.upgrade = upgrade;
    }

    @Override
    public Unit invoke(HashMap<Object, Object> upgradeMap) {
        // box_sn comes from getAppId, the same value DeviceUpgradeQueryHandler compared with the
        // device's BoxSn.
        upgradeMap.put("box_sn", upgrade.getAppId());
        upgradeMap.put("user_id", upgrade.getVersionName());
        upgradeMap.put("md5", upgrade.getChannel());
        upgradeMap.put("version", upgrade.getPlatform());
        upgradeMap.put("url", upgrade.getBuildTime());
        upgradeMap.put("local_path", upgrade.getRemark());
        return Unit.INSTANCE;
    }
}
