/*
 * Turns a list of device entities into the nested map that DeviceQueryHandler sends back, shaped
 * as {"data": {"devices": [...]}}. Each class here is a one-argument function that fills a HashMap
 * it is given. buildHashMap is handed such a function and its map is stored as a value, so
 * DevicesAction builds the data entry and DeviceMapper builds each list element.
 */
package app.device.method;

import app.model.DeviceEntity;
import app.storage.MapUtilsKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class DeviceListMapper extends Lambda<Unit> implements Function1<HashMap<Object, Object>, Unit> {

    private final List<DeviceEntity> list;

    public DeviceListMapper(List<DeviceEntity> list) {
        super(1);
        this.list = list;
    }

    @Override
    public Unit invoke(HashMap<Object, Object> map) {
        map.put("data", MapUtilsKt.buildHashMap(new DevicesAction()));
        return Unit.INSTANCE;
    }

    class DevicesAction extends Lambda<Unit> implements Function1<HashMap<Object, Object>, Unit> {

        DevicesAction() {
            super(1);
        }

        @Override
        public Unit invoke(HashMap<Object, Object> params) {
            List<DeviceEntity> devices = list;
            List<HashMap<Object, Object>> deviceMapList =
                    new ArrayList<>(CollectionsKt.collectionSizeOrDefault(devices, 10));
            for (DeviceEntity device : devices) {
                deviceMapList.add(MapUtilsKt.buildHashMap(new DeviceMapper(device)));
            }
            params.put("devices", deviceMapList);
            return Unit.INSTANCE;
        }
    }
}
