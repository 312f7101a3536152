/*
 * Replies with Build.VERSION.RELEASE, the user-visible Android version string. The call's
 * arguments and the context are not read.
 */
package app.channel;

import android.content.Context;
import android.os.Build;

import app.channel2.DefaultContextMethodHandler;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public final class SysVersionHandler extends DefaultContextMethodHandler {

  public SysVersionHandler(Context context) {
    super("fcn_sysVer", context);
  }

  @Override
  public void handle(MethodCall call, MethodChannel.Result result) {
    result.success(Build.VERSION.RELEASE);
  }

}
