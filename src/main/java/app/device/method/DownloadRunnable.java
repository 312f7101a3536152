/*
 * Runs one download request on a pool thread by passing the DownloadTask's captured user id, box
 * serial and cache file, plus the DeferredResult, to downloadUpgrade.
 */
package app.device.method;

import app.channel2.DeferredResult;

final class DownloadRunnable implements Runnable {
    final DownloadTask task;
    final DeferredResult resultCallback;

    DownloadRunnable(DownloadTask task, DeferredResult resultCallback) {
        this.task = task;
        this.resultCallback = resultCallback;
    }

    @Override
    public final void run() {
        this.task.handler.downloadUpgrade(this.task.userId, this.task.boxSn, this.task.cacheFile, this.resultCallback);
    }
}
