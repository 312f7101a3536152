/*
 * Answers an fcn_show_sysTel call that carries a phone number, then opens the dialer for it. A
 * null argument gets error code -1 with a "phone number does not exist" message.
 */
package app.channel;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import app.channel2.DefaultContextMethodHandler;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public final class ShowSysTelHandler extends DefaultContextMethodHandler {

  public ShowSysTelHandler(Context context) {
    super("fcn_show_sysTel", context);
  }

  @Override
  public void handle(MethodCall call, MethodChannel.Result result) {
    final String telNum = call.arguments();

    if (telNum != null) {
      // The reply goes out before the dialer is started. The caller sees success even if parsing
      // fails or no context is available.
      result.success(null);

      Intent intentTel = new Intent(Intent.ACTION_DIAL);
      // parse the number; a failure yields no Uri
      Uri uri;
      // Any Throwable from parsing leaves uri null, so no intent is started.
      try {
        uri = Uri.parse(telNum);
      } catch (Throwable e) {
        uri = null;
      }

      if (uri != null) {
        intentTel.setData(uri);
        Context context = getContext();
        // With a null context the number is silently dropped; the call has already been answered.
        if (context != null) {
          context.startActivity(intentTel);
        }
      }
    } else {
      result.error(
          "-1",
          "电话号码不存在",
          null);
    }
  }

}
