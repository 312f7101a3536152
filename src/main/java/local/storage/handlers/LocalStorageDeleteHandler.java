/*
 * Handles "fcn_localStorage_delete": the call's argument is the key removed from the
 * SharedPreferences passed in, with no Context kept.
 */
package local.storage.handlers;

import android.content.SharedPreferences;

import app.channel2.DefaultContextMethodHandler;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public final class LocalStorageDeleteHandler extends DefaultContextMethodHandler {

    public final SharedPreferences prefs;

    public LocalStorageDeleteHandler(SharedPreferences sp) {
        super("fcn_localStorage_delete", null);
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(sp, "sp");

        this.prefs = sp;
    }

    @Override
    public void handle(MethodCall call, MethodChannel.Result result) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(call, "call");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(result, "result");
        // A null or non-String argument gets error code "-1" with the fixed message and touches no
        // storage.
        String key = ((call.arguments instanceof String) ? (String) call.arguments : null);
        if (key != null) {
            // apply writes asynchronously, so success is sent before the removal reaches disk;
            // removing an absent key also succeeds.
            prefs.edit().remove(key).apply();
            result.success(null);
        } else {
            result.error("-1", "参数不合法", null);
        }

    }
}
