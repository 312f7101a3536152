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
    // Answers with a fixed version string. It does not read the installed package's version.
    result.success("01.02.08");
  }

}
