/*
 * Handles the "fcn_upgrade_update" channel method, which stores new upgrade details for one box
 * and user. handle only checks that a "data" map exists. UpdateTask and UpdateRunnable then run
 * updateUpgrade on the executor, where the fields are checked and the single matching row is
 * changed. When the MD5 changes, the row's old file may be deleted, and a data file already
 * present for the new MD5 is linked to the row. The reply is a map from UpdateResultMapper or a
 * "-1" error.
 */
package app.device.method;

import app.channel2.AsyncMethodHandler;
import app.channel2.DeferredResult;
import app.model.AppInfo;
import app.storage.FileStore;
import app.storage.MapUtilsKt;
import db.DaoSession;
import dao.DeviceUpgradeDao;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import kotlin.jvm.internal.Intrinsics;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.query.QueryBuilder;

public final class UpgradeUpdateHandler extends AsyncMethodHandler {
    private final DaoSession daoSession;
    /**
     * Left package-visible so UpdateTask can queue work on it.
     */
    final Executor threadPool;

    public UpgradeUpdateHandler(DaoSession daoSession, Executor threadPool) {
        super("fcn_upgrade_update");
        this.daoSession = daoSession;
        this.threadPool = threadPool;
    }

    @Override
    public void handle(MethodCall call, MethodChannel.Result result) {
        Intrinsics.checkParameterIsNotNull(call, "call");
        Intrinsics.checkParameterIsNotNull(result, "result");
        Map data = (Map)call.argument("data");
        if (data != null) {
            // Field checks are deferred, so a bad field is reported through the DeferredResult
            // from the pool thread rather than through result.
            this.process(result, null, new UpdateTask(this, data));
        } else {
            result.error("-1", "参数不合法", null);
        }

    }

    void updateUpgrade(Map<?, ?> map, DeferredResult resultCallback) {
        // Holds the message for the first missing field, checked in the order user_id, box_sn,
        // md5, version, url; a value that is not a String counts as missing.
        String errorMessage;
        Object value = map.get("user_id");
        String userId = value instanceof String ? (String)value : null;
        if (userId != null) {
            value = map.get("box_sn");
            String boxSn = value instanceof String ? (String)value : null;
            if (boxSn != null) {
                value = map.get("md5");
                String md5 = value instanceof String ? (String)value : null;
                if (md5 != null) {
                    value = map.get("version");
                    String platform = value instanceof String ? (String)value : null;
                    if (platform != null) {
                        value = map.get("url");
                        String url = value instanceof String ? (String)value : null;
                        if (url != null) {
                            AbstractDao appInfoDao = this.daoSession.getDeviceUpgradeDao();
                            AppInfo upgradeInfo = null;
                            try {
                                QueryBuilder queryBuilder = appInfoDao.queryBuilder();
                                // As in the download handler, exactly one row for this box and
                                // user is required; otherwise upgradeInfo stays null and the error
                                // reply is sent.
                                queryBuilder.where(DeviceUpgradeDao.Properties.BoxSn.eq(boxSn), DeviceUpgradeDao.Properties.UsedId.eq(userId));
                                List list = queryBuilder.list();
                                if (list.size() == 1) {
                                    AppInfo info = (AppInfo)list.get(0);
                                    // If the stored MD5 already equals the new one, the row is
                                    // returned unchanged with its existing path, so repeating the
                                    // same update does no file or database work.
                                    if (!Intrinsics.areEqual(info.getChannel(), md5)) {
                                        info.setChannel(md5);
                                        // The "version" argument is stored through setPlatform and
                                        // "url" through setBuildTime, which are the getters
                                        // UpdateResultMapper reads back.
                                        info.setPlatform(platform);
                                        info.setBuildTime(url);
                                        String oldPath = info.getRemark();
                                        // The path is cleared first, so unless a matching file is
                                        // found below, the row no longer points at the file for
                                        // the old MD5.
                                        info.setRemark(null);
                                        if (oldPath != null) {
                                            // 数据库中没有记录使用旧路径时删除旧文件
                                            QueryBuilder pathQuery = appInfoDao.queryBuilder();
                                            pathQuery.where(DeviceUpgradeDao.Properties.LocalPath.eq(oldPath));
                                            // The old file is deleted only when no other row's
                                            // LocalPath equals it.
                                            pathQuery.where(DeviceUpgradeDao.Properties.Id.notEq(info.id));
                                            if (pathQuery.count() == 0L) {
                                                FileStore.INSTANCE.deleteFileByPath(oldPath);
                                            }
                                        }

                                        File dataFile = FileStore.INSTANCE.getDataFile(md5);
                                        Boolean matched;
                                        try {
                                            // An exception from computeMd5 counts as no match, so
                                            // the row is still saved with a null path rather than
                                            // failing the update.
                                            matched = Intrinsics.areEqual(FileStore.INSTANCE.computeMd5(dataFile), md5);
                                        } catch (Throwable e) {
                                            matched = null;
                                        }

                                        // Example: with md5 "abc", if getDataFile("abc") already
                                        // holds content whose checksum is "abc", the row points at
                                        // it at once. Otherwise the path stays null until
                                        // downloadUpgrade moves in a file and checks it.
                                        if (matched != null ? matched : false) {
                                            info.setRemark(dataFile.getPath());
                                        }

                                        appInfoDao.update(info);
                                    }

                                    // Reached both for a changed row and for an unchanged one, so
                                    // either way the reply carries the row's current values.
                                    upgradeInfo = info;
                                }
                            } catch (Throwable e) {
                                upgradeInfo = null;
                            }

                            if (upgradeInfo != null) {
                                Map resultMap = MapUtilsKt.buildHashMap(new UpdateResultMapper(upgradeInfo));
                                resultCallback.success(resultMap);
                            } else {
                                resultCallback.error("-1", "创建升级信息失败", null);
                            }

                            return;
                        }

                        errorMessage = "升级信息 url 不能为空";
                    } else {
                        errorMessage = "升级信息 version 不能为空";
                    }
                } else {
                    errorMessage = "升级信息 md5 不能为空";
                }
            } else {
                errorMessage = "设备 boxSn 不能为空";
            }
        } else {
            errorMessage = "用户 Id 不能为空";
        }

        // Every validation failure ends here with one "-1" error naming the first missing field.
        resultCallback.error("-1", errorMessage, null);
    }
}
