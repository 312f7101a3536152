/*
 * Shows a short message on the device through ToastUtil when the call's argument is a String.
 */
package app.channel;

import android.content.Context;

import app.channel2.DefaultContextMethodHandler;
import app.storage.ToastUtil;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public final class ToastHandler extends DefaultContextMethodHandler {

  public ToastHandler(Context context) {
    super("fcn_toast", context);
  }

  @Override
  public void handle(MethodCall call, MethodChannel.Result result) {
    // The reply is sent first and is always null. A missing or non-String argument shows nothing
    // but still succeeds.
    result.success(null);

    String msg = call.arguments instanceof String ? (String) call.arguments : null;
    if (msg != null) {
      ToastUtil.INSTANCE.showToast(msg);
    }
  }

}
