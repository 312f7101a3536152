/*
 * Asks for WRITE_EXTERNAL_STORAGE and replies whether it was granted. handle hands the result and
 * a PermissionRequest to process. PermissionRequest is invoked with a DeferredResult and calls
 * requestPermissions under requestCode. Its ResultCallback unboxes the Boolean outcome and passes
 * it straight to it.success. Unlike the photo and video pickers, a refusal here replies false, not
 * null.
 */
package app.channel;

import app.channel2.DeferredResult;
import app.storage.IdCounter;

import cn.com.tortevan.dxe.elec_mobile.MainActivity;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public final class WritePermissionHandler extends MethodProcessor {

  /**
   * Taken once from the shared IdCounter when the handler is constructed, then used for every
   * permission request it makes.
   */
  public final int requestCode = IdCounter.INSTANCE.next();

  public WritePermissionHandler(MainActivity.MessageHandler mainHandler) {
    super(mainHandler, "req_write_permission", null);
  }

  @Override
  public void handle(MethodCall call, MethodChannel.Result result) {
    // The call's arguments are ignored; only the result is passed on to process.
    process(result, null, new PermissionRequest());
  }

  class PermissionRequest extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
    PermissionRequest() {
      super(1);
    }

    public Object invoke(Object obj) {
      requestPermission((DeferredResult) obj);
      return kotlin.Unit.INSTANCE;
    }

    public final void requestPermission(final DeferredResult it) {
      class ResultCallback extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
        ResultCallback() {
          super(1);
        }

        public Object invoke(Object obj) {
          onResult(((Boolean) obj).booleanValue());
          return kotlin.Unit.INSTANCE;
        }

        public final void onResult(boolean granted) {
          // The permission outcome is the whole reply: true when granted, false otherwise.
          it.success(granted);
        }
      }

      // The reply is sent only when this callback fires, so the Dart call stays pending until the
      // permission dialog is answered.
      requestPermissions(requestCode, new String[]{
          "android.permission.WRITE_EXTERNAL_STORAGE"}, new ResultCallback());
    }
  }

}
