/*
 * Carries the pending answer for one ProcessorGroup. success or error records the outcome once,
 * then posts this object as a what-0 message to the owner's handler. complete then sends that
 * outcome to every Result in the group and unregisters the group from its owner. Recording and
 * delivery are split so the replies go out on the handler's thread.
 */
package app.channel2;

public final class DeferredResult {

    public final AsyncMethodHandler owner;

    public final ProcessorGroup group;
    /**
     * Makes success and error first-call-wins; any later call returns without changing the
     * outcome.
     */
    public boolean finished;
    /**
     * 0 success, 1 error, 2 not implemented; complete picks the notify call by this value.
     */
    public int state;
    public Object result;

    public String errorCode;

    public String errorDetails;

    public DeferredResult(AsyncMethodHandler asyncMethodProcessor, ProcessorGroup asyncProcessor) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(asyncMethodProcessor, "asyncMethodProcessor");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(asyncProcessor, "asyncProcessor");
        this.owner = asyncMethodProcessor;
        this.group = asyncProcessor;
        this.errorCode = "";
    }

    /**
     * Sends the recorded outcome to all grouped Results, then removes the group, so calls with the
     * same arguments that arrive afterwards start a new group.
     */
    public final void complete() {
        switch (this.state) {
            case 0: {
                this.group.notifySuccess(this.result);
                break;
            }
            case 1: {
                this.group.notifyError(this.errorCode, this.errorDetails, this.result);
                break;
            }
            case 2: {
                this.group.notifyNotImplemented();
                break;
            }
        }
        this.owner.removeProcessor(this.group);
    }

    public final void success(Object result) {
        if (this.finished) {
            return;
        }
        this.finished = true;
        this.state = 0;
        this.result = result;
        // Only posts; nothing reaches the waiting Results until complete runs.
        this.owner.getHandler().obtainMessage(0, this).sendToTarget();
    }

    public final void error(String errorCode, String errorMessage, Object o) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(errorCode, "errorCode");
        if (this.finished) {
            return;
        }
        this.finished = true;
        this.state = 1;
        this.result = o;
        this.errorCode = errorCode;
        this.errorDetails = errorMessage;
        this.owner.getHandler().obtainMessage(0, this).sendToTarget();
    }
}
