/*
 * Handles the "fcn_upgrade_download" channel method. It checks the call's arguments on the calling
 * thread, then DownloadTask and DownloadRunnable run downloadUpgrade on the given executor.
 * downloadUpgrade finds the single upgrade row for the box and user and places the downloaded
 * cache file at the data file named by the row's stored MD5. It then verifies that file's checksum
 * and records its path in the row. The reply is either a map built by DownloadResultMapper or a
 * "-1" error.
 */
package app.device.method;

import android.util.Log;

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

/**
 * 升级下载方法处理器
 */
public final class UpgradeDownloadHandler extends AsyncMethodHandler {
   private final DaoSession daoSession;
   /**
    * Left package-visible so DownloadTask can queue work on it.
    */
   final Executor threadPool;

   public UpgradeDownloadHandler(DaoSession daoSession, Executor threadPool) {
      super("fcn_upgrade_download");
      this.daoSession = daoSession;
      this.threadPool = threadPool;
   }

   @Override
   public void handle(MethodCall call, MethodChannel.Result result) {
      Intrinsics.checkParameterIsNotNull(call, "call");
      Intrinsics.checkParameterIsNotNull(result, "result");
      // Arguments must sit under "data". user_id, box_sn and cache_file must each be a String; the
      // first one that is missing or of another type ends the call with its own "-1" error, and no
      // work is queued.
      Map data = (Map)call.argument("data");
      if (data != null) {
         Object value = data.get("user_id");
         String userId = value instanceof String ? (String)value : null;
         if (userId != null) {
            value = data.get("box_sn");
            String boxSn = value instanceof String ? (String)value : null;
            if (boxSn != null) {
               value = data.get("cache_file");
               String cacheFileAddress = value instanceof String ? (String)value : null;
               if (cacheFileAddress != null) {
                  File cacheFile;
                  try {
                     cacheFile = new File(cacheFileAddress);
                  } catch (Throwable e) {
                     cacheFile = null;
                  }

                  if (cacheFile != null) {
                     // From here the outcome is reported through a DeferredResult by
                     // downloadUpgrade, not through result.
                     this.process(result, null, new DownloadTask(this, userId, boxSn, cacheFile));
                     return;
                  }

                  result.error("-1", "缓存文件创建失败", null);
               } else {
                  result.error("-1", "缓存地址不能为空", null);
               }
            } else {
               result.error("-1", "设备 boxSn 不能为空", null);
            }
         } else {
            result.error("-1", "用户 Id 不能为空", null);
         }
      } else {
         result.error("-1", "参数不合法", null);
      }

   }

   void downloadUpgrade(String userId, String boxSn, File cacheFile, DeferredResult resultCallback) {
      AbstractDao appInfoDao = this.daoSession.getDeviceUpgradeDao();
      AppInfo upgradeInfo = null;
      try {
         QueryBuilder queryBuilder = appInfoDao.queryBuilder();
         // Only a single matching row is accepted. Zero rows, or two rows for the same box and
         // user, leave upgradeInfo null and produce the error reply.
         queryBuilder.where(DeviceUpgradeDao.Properties.BoxSn.eq(boxSn), DeviceUpgradeDao.Properties.UsedId.eq(userId));
         List list = queryBuilder.list();
         if (list.size() == 1) {
            AppInfo info = (AppInfo)list.get(0);
            // getChannel() holds the expected MD5, which updateUpgrade stores from its "md5"
            // argument. It names the data file and is the checksum both branches below verify
            // against.
            if (info.getChannel() != null) {
               File dataFile = FileStore.INSTANCE.getDataFile(info.getChannel());
               copy: {
                  // A data file that already has the expected MD5 is reused and the cache file is
                  // left where it is; the labelled break skips the move.
                  if (dataFile.exists()) {
                     String existingMd5 = FileStore.INSTANCE.computeMd5(dataFile);
                     if (Intrinsics.areEqual(existingMd5, info.getChannel())) {
                        Log.v("UpgradeTrace", "升级文件相同，不再复制升级文件");
                        info.setRemark(dataFile.getPath());
                        appInfoDao.update(info);
                        upgradeInfo = info;
                        break copy;
                     }

                     Log.v("UpgradeTrace", "升级文件存在，但 MD5 不相同，尝试重新下载: " + info.getChannel() + " - " + existingMd5);
                  }

                  // Otherwise the cache file is renamed to the data file path and checked again. A
                  // failed rename or a checksum mismatch only logs, so upgradeInfo stays null and
                  // the caller gets the error reply.
                  if (FileStore.INSTANCE.renameFile(cacheFile, dataFile)) {
                     String movedMd5 = FileStore.INSTANCE.computeMd5(dataFile);
                     if (Intrinsics.areEqual(movedMd5, info.getChannel())) {
                        Log.v("UpgradeTrace", "迁移升级文件成功，MD5 校验也成功");
                        info.setRemark(dataFile.getPath());
                        appInfoDao.update(info);
                        upgradeInfo = info;
                     } else {
                        Log.v("UpgradeTrace", "迁移升级文件成功，但 MD5 校验失败: " + info.getChannel() + " - " + movedMd5);
                     }
                  } else {
                     Log.v("UpgradeTrace", "迁移升级文件失败");
                  }
               }
            }
         }
      } catch (Throwable e) {
         // Any exception from the query, the file work or the row update ends in the same error
         // reply.
         upgradeInfo = null;
      }

      if (upgradeInfo != null) {
         // On success the updated row, with its path now set, becomes the nested "data"/"upgrade"
         // reply.
         Map resultMap = MapUtilsKt.buildHashMap(new DownloadResultMapper(upgradeInfo));
         resultCallback.success(resultMap);
      } else {
         resultCallback.error("-1", "创建升级信息失败", null);
      }
   }
}
