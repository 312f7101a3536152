/*
 * Replies to fcn_appVer with the versionName of this app's own package, looked up through the
 * PackageManager.
 */
package app.channel;

import android.content.Context;

import app.channel2.DefaultContextMethodHandler;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public final class VersionHandler extends DefaultContextMethodHandler {

  public VersionHandler(Context context) {
    super("fcn_appVer", context);
  }

  @Override
  public void handle(MethodCall call, MethodChannel.Result result) {
    // Answers with the installed package's versionName.
    try {
      Context context = getContext();
      result.success(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
    } catch (Throwable e) {
      // A null context, a failed package lookup or any other Throwable is answered with an empty
      // string, never an error.
      result.success("");
    }
  }

}
