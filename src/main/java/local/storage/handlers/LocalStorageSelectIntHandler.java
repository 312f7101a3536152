/*
 * Handles "fcn_localStorage_select_int": the String argument is the key whose stored int is
 * returned through the result.
 */
package local.storage.handlers;

import android.content.SharedPreferences;

import app.channel2.DefaultContextMethodHandler;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public final class LocalStorageSelectIntHandler extends DefaultContextMethodHandler {

    public final SharedPreferences prefs;

    public LocalStorageSelectIntHandler(SharedPreferences sp) {
        super("fcn_localStorage_select_int", null);
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(sp, "sp");

        this.prefs = sp;
    }

    @Override
    public void handle(MethodCall call, MethodChannel.Result result) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(call, "call");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(result, "result");

        // A null or non-String argument gets error "-1".
        String key = ((call.arguments instanceof String) ? (String) call.arguments : null);
        if (key != null) {
            // An absent key returns the default 0, which looks the same as a stored 0; getInt
            // throws ClassCastException if the key holds a non-int value.
            result.success(prefs.getInt(key, 0));
        } else {
            result.error("-1", "参数不合法", null);
        }


    }
}
