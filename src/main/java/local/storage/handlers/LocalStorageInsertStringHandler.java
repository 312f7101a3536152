/*
 * Handles "fcn_localStorage_insert_string": the argument must be a map, and each String key with a
 * String value is written with putString on one editor, saved by a single apply. Entries of other
 * types are skipped silently, and the call still succeeds when nothing was written.
 */
package local.storage.handlers;

import android.content.SharedPreferences;

import app.channel2.DefaultContextMethodHandler;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Map;

public final class LocalStorageInsertStringHandler extends DefaultContextMethodHandler {

    public final SharedPreferences prefs;

    public LocalStorageInsertStringHandler(SharedPreferences sp) {
        super("fcn_localStorage_insert_string", null);
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(sp, "sp");

        this.prefs = sp;
    }

    @Override
    public void handle(MethodCall call, MethodChannel.Result result) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(call, "call");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(result, "result");

        // A null or non-map argument gets error "-1" and nothing is written.
        Map map = ((call.arguments instanceof Map) ? (Map) call.arguments : null);
        if (map != null) {
            SharedPreferences.Editor editor = prefs.edit();
            for (Object o : map.entrySet()) {
                Map.Entry entry = (Map.Entry) o;
                Object key = entry.getKey();
                String k = (key instanceof String) ? (String) key :
                        null;
                if (k != null) {
                    Object value = entry.getValue();
                    // Non-String values are skipped, not converted. Example: {"a": "x", "b": 1}
                    // writes only a = "x".
                    String v = (value instanceof String) ? (String) value : null;
                    if (v != null) {
                        editor.putString(k, v);
                    }
                }
            }
            // One apply for all entries, so the whole batch is saved together.
            editor.apply();
            result.success(null);
        } else {
            result.error("-1", "参数不合法", null);
        }
    }
}
