/*
 * Receives the Boolean result of the storage permission request. When granted, it runs the
 * handler's clearSchedules with the saved userId and callback. When refused, it replies success
 * with null and clears nothing.
 */
package app.device.method;

import app.channel2.DeferredResult;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class PermissionResultCallback extends Lambda implements Function1 {
    public final ClearPermissionRequest requester;
    public final DeferredResult callback;

    public PermissionResultCallback(ClearPermissionRequest requester, DeferredResult callback) {
        super(1);
        this.requester = requester;
        this.callback = callback;
    }

    @Override
    public Object invoke(Object o) {
        // The argument must be a Boolean; unboxing a null here throws.
        this.onPermissionResult(((Boolean) o).booleanValue());
        return Unit.INSTANCE;
    }

    public final void onPermissionResult(boolean granted) {
        if (granted)
            requester.handler.clearSchedules(requester.userId, callback);
        else callback.success(null);
    }
}
