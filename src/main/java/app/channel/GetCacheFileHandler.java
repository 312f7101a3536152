/*
 * Creates a new temporary cache file through FileStore and replies with its path. Any Throwable is
 * answered with error code -1 and a "failed to create cache file" message followed by the
 * exception text.
 */
package app.channel;

import app.channel2.DefaultContextMethodHandler;
import app.storage.FileStore;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public final class GetCacheFileHandler extends DefaultContextMethodHandler {

  public GetCacheFileHandler() {
    super("fcn_get_cache_file", null);
  }

  @Override
  public void handle(MethodCall call, MethodChannel.Result result) {
    try {
      result.success(FileStore.INSTANCE.createTempCacheFile().getPath());
    } catch (Throwable e) {
      // The message carries the exception's toString, so the Dart side sees the failure's class
      // and text. The details slot stays null.
      result.error(
          "-1",
          "生成缓存文件失败 " + e,
          null);
    }
  }

}
