/*
 * A function object given to process by the update handler. Invoking it with a DeferredResult
 * queues an UpdateRunnable on the handler's executor and returns at once.
 */
package app.device.method;

import app.channel2.DeferredResult;

import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class UpdateTask extends Lambda implements Function1 {
    final UpgradeUpdateHandler handler;
    /**
     * The "data" argument map as received from the call; nothing in it has been checked yet.
     */
    final Map map;

    @Override
    public Object invoke(Object p1) {
        this.execute((DeferredResult)p1);
        return Unit.INSTANCE;
    }

    private void execute(DeferredResult resultCallback) {
        Intrinsics.checkParameterIsNotNull(resultCallback, "resultCallback");
        this.handler.threadPool.execute(new UpdateRunnable(this, resultCallback));
    }

    UpdateTask(UpgradeUpdateHandler handler, Map map) {
        super(1);
        this.handler = handler;
        this.map = map;
    }
}
