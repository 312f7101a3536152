/*
 * Saves a batch of devices for one user, answering the Flutter method fcn_device_store. handle
 * rejects a call without a data map and otherwise hands storeDevices to the inherited process
 * method, which supplies the DeferredResult. storeDevices checks user_id and the device list and
 * keeps only the map elements. It then builds one DeviceEntity for each usable map and writes it
 * with the device DAO's insertOrReplace.
 */
package app.device.method;

import app.channel2.AsyncMethodHandler;
import app.channel2.DeferredResult;
import app.model.DeviceEntity;
import db.DaoSession;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import org.greenrobot.greendao.AbstractDao;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class DeviceStoreHandler extends AsyncMethodHandler {

    public final DaoSession daoSession;

    public DeviceStoreHandler(DaoSession daoSession) {
        super("fcn_device_store");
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
                storeDevices(data, resultCallback);
                return Unit.INSTANCE;
            }
        });
    }

    public final void storeDevices(Map<?, ?> params, DeferredResult result) {
        String userId = null;
        Object userIdObj = params.get("user_id");
        if (userIdObj instanceof String) {
            userId = (String) userIdObj;
        }
        if (null == userId) {
            result.error("-1", "用户 Id 不能为空", null);
            return;
        }
        List<?> deviceList = null;
        Object deviceDataObj = params.get("device");
        if (deviceDataObj instanceof List) {
            deviceList = (List<?>) deviceDataObj;
        }
        if (null == deviceList) {
            result.error("-1", "设备数据不存在", null);
            return;
        }
        // Elements that are not maps are dropped without notice; the call fails only when no map
        // remains, so a list such as ["x", 3] gets the same error as a missing list.
        List<Map<?, ?>> dev = new ArrayList<>();
        for (Object item : deviceList) {
            Map<?, ?> itemMap = (Map<?, ?>) (item instanceof Map ? item : null);
            if (itemMap != null) {
                dev.add(itemMap);
            }
        }
        if (dev.isEmpty()) {
            result.error("-1", "设备数据不存在", null);
            return;
        }
        final AbstractDao<DeviceEntity, Long> deviceDao = this.daoSession.getDeviceDao();
        // Worked example: for [{box_sn:A, mac:m, soft_version:1, net_type:2}, {box_sn:B}], A is
        // saved, B is skipped at the mac check, and the reply is still true.
        for (Map<?, ?> item : dev) {
            String boxSn = null;
            Object boxSnObj = item.get("box_sn");
            if (boxSnObj instanceof String) {
                boxSn = (String) boxSnObj;
            }
            // box_sn, mac, soft_version and net_type are required; an item that lacks any of them,
            // or holds one with another type, is skipped without an error.
            if (null == boxSn) {
                continue;
            }
            String mac = null;
            Object macObj = item.get("mac");
            if (macObj instanceof String) {
                mac = (String) macObj;
            }
            if (null == mac) {
                continue;
            }
            String softVersion = null;
            Object softVersionObj = item.get("soft_version");
            if (softVersionObj instanceof String) {
                softVersion = (String) softVersionObj;
            }
            if (null == softVersion) {
                continue;
            }
            Integer netType = null;
            Object netTypeObj = item.get("net_type");
            // net_type must arrive as an Integer; a number outside the 32-bit range, which
            // Flutter's standard codec decodes as Long, fails this test and the whole item is
            // skipped.
            if (netTypeObj instanceof Integer) {
                netType = (Integer) netTypeObj;
            }
            if (null == netType) {
                continue;
            }
            // device_name, ap_user_name and ap_passwd are optional and reach the entity as null
            // when they are absent or not Strings.
            String deviceName = null;
            Object deviceNameObj = item.get("device_name");
            if (deviceNameObj instanceof String) {
                deviceName = (String) deviceNameObj;
            }
            String apUserName = null;
            Object apUserNameObj = item.get("ap_user_name");
            if (apUserNameObj instanceof String) {
                apUserName = (String) apUserNameObj;
            }
            String apPasswd = null;
            Object apPasswdObj = item.get("ap_passwd");
            if (apPasswdObj instanceof String) {
                apPasswd = (String) apPasswdObj;
            }
            try {
                final DeviceEntity deviceItem = new DeviceEntity(
                        boxSn, userId, deviceName, mac, softVersion, netType,
                        apUserName, apPasswd);
                // insertOrReplace overwrites a row that has the same primary key instead of
                // failing; DeviceEntity decides which column forms that key, not this code.
                deviceDao.insertOrReplace(deviceItem);
            } catch (Throwable e) {
                // a device that fails to save ends the call with an error
                result.error("-1", "保存设备失败", null);
                // Items written before the failing one are not undone here, so an error reply can
                // follow a partial save.
                return;
            }
        }
        // True even when every item was skipped, so the caller learns nothing about single items.
        result.success(true);
    }
}
