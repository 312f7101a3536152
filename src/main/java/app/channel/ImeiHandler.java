/*
 * Replies to the fcn_imei call with the device IMEI, read through the TelephonyManager service of
 * the context passed in.
 */
package app.channel;

import android.content.Context;
import android.telephony.TelephonyManager;

import app.channel2.DefaultContextMethodHandler;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public final class ImeiHandler extends DefaultContextMethodHandler {

  public ImeiHandler(Context context) {
    super("fcn_imei", context);
  }

  @Override
  public void handle(MethodCall call, MethodChannel.Result result) {
    // Answers with the device's IMEI, or an empty string where the platform refuses it.
    String imei = null;
    // A missing context or service, a null manager, or a permission refusal all throw here. The
    // catch turns each of them into a null imei.
    try {
      imei = ((TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE)).getImei();
    } catch (Throwable e) {
    }
    result.success(imei != null ? imei : "");
  }

}
