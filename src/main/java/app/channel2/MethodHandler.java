/*
 * Binds a method name to handle(call, result) and keeps the optional Context only through a weak
 * reference. getContext therefore returns null when no context was given or it has been collected.
 */
package app.channel2;

import android.content.Context;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.lang.ref.WeakReference;

public abstract class MethodHandler {

    public final WeakReference<Context> contextRef;

    public final String methodName;

    public abstract void handle(MethodCall call, MethodChannel.Result result);

    public MethodHandler(String methodName, Context context) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(methodName, "methodName");
        this.methodName = methodName;
        this.contextRef = context != null ? new WeakReference<>(context) : null;
    }

    public final Context getContext() {
        return (this.contextRef != null) ? this.contextRef.get() : null;
    }

    public final String getMethodName() {
        return this.methodName;
    }
}
