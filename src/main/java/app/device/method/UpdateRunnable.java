/*
 * Runs one update request on a pool thread by passing the raw argument map and the DeferredResult
 * to updateUpgrade, which does all field checks.
 */
package app.device.method;

import app.channel2.DeferredResult;

final class UpdateRunnable implements Runnable {
    final UpdateTask task;
    final DeferredResult resultCallback;

    UpdateRunnable(UpdateTask task, DeferredResult resultCallback) {
        this.task = task;
        this.resultCallback = resultCallback;
    }

    @Override
    public final void run() {
        this.task.handler.updateUpgrade(this.task.map, this.resultCallback);
    }
}
