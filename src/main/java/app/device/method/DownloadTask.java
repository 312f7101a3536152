/*
 * A Kotlin function object that the download handler hands to process. When invoked with a
 * DeferredResult, it moves the real work off the calling thread by queuing a DownloadRunnable on
 * the handler's executor.
 */
package app.device.method;

import app.channel2.DeferredResult;

import java.io.File;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class DownloadTask extends Lambda implements Function1 {
    final UpgradeDownloadHandler handler;
    final String userId;
    final String boxSn;
    final File cacheFile;

    @Override
    public Object invoke(Object p1) {
        this.execute((DeferredResult)p1);
        return Unit.INSTANCE;
    }

    private void execute(DeferredResult resultCallback) {
        Intrinsics.checkParameterIsNotNull(resultCallback, "resultCallback");
        // Returns at once; the outcome is reported later, from the pool thread, through
        // resultCallback.
        this.handler.threadPool.execute(new DownloadRunnable(this, resultCallback));
    }

    DownloadTask(UpgradeDownloadHandler handler, String userId, String boxSn, File cacheFile) {
        super(1);
        this.handler = handler;
        this.userId = userId;
        this.boxSn = boxSn;
        this.cacheFile = cacheFile;
    }
}
