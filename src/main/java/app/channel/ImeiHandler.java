package app.channel;

import android.content.Context;

import app.channel2.DefaultContextMethodHandler;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public final class ImeiHandler extends DefaultContextMethodHandler {

  public ImeiHandler(Context context) {
    super("fcn_imei", context);
  }

  @Override
  public void handle(MethodCall call, MethodChannel.Result result) {
    // Always answers with an empty string. No device identifier is read here.
    result.success("");
  }

}
