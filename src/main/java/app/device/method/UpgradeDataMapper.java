/*
 * Builds the reply for DeviceUpgradeQueryHandler, shaped as {"data": {"device": [...], "upgrade":
 * [...]}}. DataAction reads the two lists from the Ref.ObjectRef holders when it runs, not when
 * this object is created, so whatever the holders contain at that moment is sent. DeviceMapper
 * converts each device and UpgradeMapper converts each upgrade, both through buildHashMap, and
 * each array keeps the order of its source list.
 */
package app.device.method;

import app.model.AppInfo;
import app.model.DeviceEntity;
import app.storage.MapUtilsKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class UpgradeDataMapper extends Lambda<Unit> implements Function1<HashMap<Object, Object>, Unit> {

    private final Ref.ObjectRef<List<DeviceEntity>> deviceRef;

    private final Ref.ObjectRef<List<AppInfo>> upgradeRef;

    public UpgradeDataMapper(Ref.ObjectRef<List<DeviceEntity>> deviceRef, Ref.ObjectRef<List<AppInfo>> upgradeRef) {
        super(1);
        this.deviceRef = deviceRef;
        this.upgradeRef = upgradeRef;
    }

    @Override
    public Unit invoke(HashMap<Object, Object> map) {
        map.put("data", MapUtilsKt.buildHashMap(new DataAction()));
        return Unit.INSTANCE;
    }

    class DataAction extends Lambda<Unit> implements Function1<HashMap<Object, Object>, Unit> {

        DataAction() {
            super(1);
        }

        @Override
        public Unit invoke(HashMap<Object, Object> dataMap) {
            List<DeviceEntity> devices = deviceRef.element;
            // A null holder yields an empty list and the loop below is skipped for it, so nothing
            // is added to the read-only emptyList result; the key is still written.
            List<HashMap<Object, Object>> deviceMaps =
                    null != devices
                            ? new ArrayList<HashMap<Object, Object>>(CollectionsKt.collectionSizeOrDefault(devices, 10))
                            : CollectionsKt.<HashMap<Object, Object>>emptyList();
            if (null != devices) {
                for (DeviceEntity device : devices) {
                    deviceMaps.add(MapUtilsKt.buildHashMap(new DeviceMapper(device)));
                }
            }
            dataMap.put("device", deviceMaps);

            List<AppInfo> upgrades = upgradeRef.element;
            List<HashMap<Object, Object>> upgradeMaps =
                    null != upgrades
                            ? new ArrayList<HashMap<Object, Object>>(CollectionsKt.collectionSizeOrDefault(upgrades, 10))
                            : CollectionsKt.<HashMap<Object, Object>>emptyList();
            if (null != upgrades) {
                // Upgrades are appended in holder order, so index i of upgrade pairs with index i
                // of device, as the handler built them.
                for (AppInfo upgrade : upgrades) {
                    upgradeMaps.add(MapUtilsKt.buildHashMap(new UpgradeMapper(upgrade)));
                }
            }
            dataMap.put("upgrade", upgradeMaps);
            return Unit.INSTANCE;
        }
    }
}
