/*
 * Merges concurrent method-channel calls whose argument lists are equal, so the work runs once and
 * every waiting Result gets the same answer. process looks up a pending ProcessorGroup by
 * arguments. If none exists, it creates one, registers the caller's Result and only then hands the
 * callback a DeferredResult; later matching calls just join that group. The DeferredResult posts
 * its outcome through handler, which must be set first, and its complete step removes the group so
 * the next call starts fresh work.
 */
package app.channel2;

import android.content.Context;
import android.os.Handler;

import io.flutter.plugin.common.MethodChannel;

import java.util.LinkedList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public abstract class AsyncMethodHandler extends MethodHandler {

    /**
     * Target for the messages DeferredResult posts; getHandler throws while this is null, so
     * setHandler must run before any success or error.
     */
    public Handler handler;

    public final LinkedList<ProcessorGroup> pendingProcessors = new LinkedList<>();

    public AsyncMethodHandler(String methodName) {
        this(methodName, null);
    }

    public AsyncMethodHandler(String methodName, Context context) {
        super(methodName, context);
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(methodName, "methodName");
    }

    /**
     * Linear scan returning the first group whose arguments equal args element by element, or
     * null; null args only match a group created with null.
     */
    public final ProcessorGroup findProcessor(List<? extends Object> args) {
        ProcessorGroup result = null;
        for (ProcessorGroup group : this.pendingProcessors) {
            if (group.matchesArguments(args)) {
                result = group;
                break;
            }
        }
        return result;
    }

    public final Handler getHandler() {
        Handler handler = this.handler;
        if (handler == null) {
            // the handler must be set before use; this call throws
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("handler");
            throw null;
        }
        return handler;
    }

    public final void setHandler(Handler handler) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(handler, "<set-?>");
        this.handler = handler;
    }

    public final void removeProcessor(ProcessorGroup processor) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(processor, "processor");
        this.pendingProcessors.remove(processor);
    }

    public final void process(MethodChannel.Result result, Function1<? super DeferredResult, Unit> callback) {
        process(result, null, callback);
    }

    /**
     * Example: two calls with [1, "a"] before any answer; the first creates a group and runs the
     * callback, the second only adds its Result, and both receive the one reply.
     */
    public final void process(MethodChannel.Result result, List<? extends Object> args, Function1<? super DeferredResult, Unit> callback) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(result, "result");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(callback, "callback");
        ProcessorGroup processor = findProcessor(args);
        boolean newlyCreated = false;
        if (processor == null) {
            processor = new ProcessorGroup(args);
            this.pendingProcessors.add(processor);
            newlyCreated = true;
        }
        // The caller's Result joins the group before the callback runs, so it is already present
        // when the DeferredResult completes.
        processor.addResult(result);
        // Only the creating call runs the callback, which is how duplicate calls avoid repeating
        // the work.
        if (newlyCreated) {
            callback.invoke(new DeferredResult(this, processor));
        }
    }
}
