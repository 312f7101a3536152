/*
 * Passes the method name and optional context straight to MethodHandler and adds nothing else; the
 * storage handlers extend it and answer inside handle.
 */
package app.channel2;

import android.content.Context;

public abstract class DefaultContextMethodHandler extends MethodHandler {

    public DefaultContextMethodHandler(String methodName, Context context) {
        super(methodName, context);
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(methodName, "methodName");
    }
}
