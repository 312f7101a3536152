package app.channel;

import android.content.Context;
import android.content.Intent;

import app.channel2.DefaultContextMethodHandler;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * Opens the system Wi-Fi settings screen.
 */
public final class ShowSysOptionHandler extends DefaultContextMethodHandler {

  public ShowSysOptionHandler(Context context) {
    super("fcn_show_sysOption", context);
  }

  @Override
  public void handle(MethodCall call, MethodChannel.Result result) {
    // opening the settings screen is attempted; any failure is swallowed, and the call is
    // answered with null once the screen has been asked for
    try {
      Context context = getContext();
      if (context != null) {
        // With no Context, nothing is started. The settings intent is sent without any further
        // check.
        context.startActivity(new Intent("android.settings.WIFI_SETTINGS"));
      }
    } catch (Throwable e) {
    }
    result.success(null);
  }

}
