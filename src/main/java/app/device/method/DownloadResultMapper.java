/*
 * Builds the reply for a successful download as nested maps: an outer map with "data", holding a
 * map with "upgrade", holding six values read from one AppInfo. Each level is a one-argument
 * Kotlin function object passed to MapUtilsKt.buildHashMap. Its invoke fills the HashMap it
 * receives in place and returns Unit: the outer lambda uses DataEntryMapper, which uses
 * UpgradeMapper for the innermost map.
 */
package app.device.method;

import app.model.AppInfo;
import app.storage.MapUtilsKt;

import java.util.HashMap;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class DownloadResultMapper extends Lambda implements Function1 {
    /**
     * The only data source: all six innermost values come from this object, captured by the nested
     * local classes.
     */
    final AppInfo upgradeInfo;

    @Override
    public Object invoke(Object p1) {
        this.fillMap((HashMap)p1);
        return Unit.INSTANCE;
    }

    private void fillMap(HashMap map) {
        Intrinsics.checkParameterIsNotNull(map, "map");
        final class DataEntryMapper extends Lambda implements Function1 {
            DataEntryMapper() {
                super(1);
            }

            @Override
            public Object invoke(Object p1) {
                this.fillMap((HashMap)p1);
                return Unit.INSTANCE;
            }

            private void fillMap(HashMap dataMap) {
                Intrinsics.checkParameterIsNotNull(dataMap, "dataMap");
                final class UpgradeMapper extends Lambda implements Function1 {
                    UpgradeMapper() {
                        super(1);
                    }

                    @Override
                    public Object invoke(Object p1) {
                        this.fillMap((HashMap)p1);
                        return Unit.INSTANCE;
                    }

                    private void fillMap(HashMap upgradeMap) {
                        Intrinsics.checkParameterIsNotNull(upgradeMap, "upgradeMap");
                        // Keys and getters pair exactly as written here: "box_sn" takes
                        // getAppId(), "user_id" takes getVersionName(), and "md5" takes
                        // getChannel(), which is the field the handlers compare with file
                        // checksums.
                        upgradeMap.put("box_sn", upgradeInfo.getAppId());
                        upgradeMap.put("user_id", upgradeInfo.getVersionName());
                        upgradeMap.put("md5", upgradeInfo.getChannel());
                        upgradeMap.put("version", upgradeInfo.getPlatform());
                        // "url" reads getBuildTime() and "local_path" reads getRemark();
                        // downloadUpgrade sets the remark to the checked data file path before
                        // this mapper runs.
                        upgradeMap.put("url", upgradeInfo.getBuildTime());
                        upgradeMap.put("local_path", upgradeInfo.getRemark());
                    }
                }
                Map upgradeEntry = MapUtilsKt.buildHashMap(new UpgradeMapper());
                dataMap.put("upgrade", upgradeEntry);
            }
        }
        Map dataEntry = MapUtilsKt.buildHashMap(new DataEntryMapper());
        map.put("data", dataEntry);
    }

    DownloadResultMapper(AppInfo upgradeInfo) {
        super(1);
        this.upgradeInfo = upgradeInfo;
    }
}
