/*
 * Checks for an app upgrade through Bugly's Beta. If Beta has no upgrade info, a toast says
 * "already the latest version". Otherwise Beta.checkAppUpgrade is started.
 */
package app.channel;

import android.content.Context;

import app.channel2.DefaultContextMethodHandler;
import app.storage.ToastUtil;

import com.tencent.bugly.beta.Beta;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public final class UpgradeHandler extends DefaultContextMethodHandler {

  public UpgradeHandler(Context context) {
    super("fcn_checkUpgrade", context);
  }

  @Override
  public void handle(MethodCall call, MethodChannel.Result result) {
    if (Beta.getAppUpgradeInfo() == null) {
      ToastUtil.INSTANCE.showToast("当前已是最新版本");
    } else {
      Beta.checkAppUpgrade(true, false);
    }
    // Both branches reply null, so the caller learns nothing about whether an upgrade exists.
    result.success(null);
  }

}
