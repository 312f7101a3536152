/*
 * Copies the fields of one device entity into a HashMap under snake_case keys, the same names
 * DeviceStoreHandler reads when saving. DeviceListMapper and UpgradeDataMapper both use it for
 * each device.
 */
package app.device.method;

import app.model.DeviceEntity;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import java.util.HashMap;

public final class DeviceMapper extends Lambda<Unit> implements Function1<HashMap<Object, Object>, Unit> {

    private final DeviceEntity device;

    public DeviceMapper(DeviceEntity device) {
        super(1);
        this.device = device;
    }

    @Override
    public Unit invoke(HashMap<Object, Object> deviceMap) {
        // Every key is written even when its getter returns null, so the receiver gets all eight
        // keys, some with null values, rather than missing keys.
        deviceMap.put("box_sn", device.getBoxSn());
        deviceMap.put("user_id", device.getUserId());
        deviceMap.put("device_name", device.getDeviceName());
        deviceMap.put("mac", device.getMac());
        deviceMap.put("soft_version", device.getSoftVersion());
        deviceMap.put("net_type", device.getNetType());
        deviceMap.put("ap_user_name", device.getApUserName());
        deviceMap.put("ap_passwd", device.getApPasswd());
        return Unit.INSTANCE;
    }
}
