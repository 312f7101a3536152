/*
 * Function handed to the clear handler's process call. Given a DeferredResult, it asks for storage
 * write permission with the handler's request code. It passes the reply to a
 * PermissionResultCallback, which holds both this request (for handler and userId) and the result.
 */
package app.device.method;

import app.channel2.DeferredResult;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class ClearPermissionRequest extends Lambda implements Function1 {
    public final ScheduleClearHandler handler;
    public final String userId;

    public ClearPermissionRequest(ScheduleClearHandler handler, String userId) {
        super(1);
        this.handler = handler;
        this.userId = userId;
    }

    @Override
    public Object invoke(Object o) {
        this.requestStoragePermission((DeferredResult) o);
        return Unit.INSTANCE;
    }

    public final void requestStoragePermission(DeferredResult resultCallback) {
        this.handler.requestPermissions(handler.requestCode, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, new PermissionResultCallback(this, resultCallback));
    }
}
