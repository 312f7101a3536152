package app.channel;

import app.channel2.DefaultContextMethodHandler;
import app.storage.FileStore;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public final class DeleteCacheHandler extends DefaultContextMethodHandler {

  public DeleteCacheHandler() {
    super("fcn_delete_cache_file", null);
  }

  @Override
  public void handle(MethodCall call, MethodChannel.Result result) {
    // Only a String argument is taken as the path: true once it is deleted. Any other type, or
    // null, is answered with false.
    String path = call.arguments instanceof String ? (String) call.arguments : null;
    if (path != null) {
      FileStore.INSTANCE.deleteFileByPath(path);
      result.success(true);
    } else {
      result.success(false);
    }
  }

}
