/*
 * Holds one argument list and every Result waiting on it, and broadcasts a single outcome to all
 * of them. AsyncMethodHandler uses matchesArguments to find the group for a repeated call. Each
 * notify method walks the results in arrival order and catches whatever each Result throws, so one
 * failing reply does not stop the rest.
 */
package app.channel2;

import io.flutter.plugin.common.MethodChannel;

import java.util.LinkedList;
import java.util.List;

public final class ProcessorGroup {

    public final LinkedList<MethodChannel.Result> results;

    public final List<Object> arguments;

    public ProcessorGroup(List<? extends Object> arguments) {
        // Stored as given, not copied; later changes to the list by the caller alter what
        // matchesArguments compares.
        this.arguments = (List<Object>) arguments;
        this.results = new LinkedList<>();
    }

    public final void notifyError(String errorCode, String message, Object o) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(errorCode, "errorCode");
        for (MethodChannel.Result r : this.results) {
            try {
                r.error(errorCode, message, o);
            } catch (Throwable e) {
            }
        }
    }

    public final void notifyNotImplemented() {
        for (MethodChannel.Result r : this.results) {
            try {
                r.notImplemented();
            } catch (Throwable throwable) {
            }
        }
    }

    public final void addResult(MethodChannel.Result result) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(result, "result");
        this.results.add(result);
    }

    /**
     * Null matches only null; otherwise the sizes must agree and each pair must pass the null-safe
     * areEqual. Example: [1, "a"] vs [1, "a"] is true, [1] vs [1, null] is false on size.
     */
    public final boolean matchesArguments(List<? extends Object> args) {
        if (this.arguments == null && args == null) {
            return true;
        }
        if (this.arguments != null && args != null) {
            if (this.arguments.size() != args.size()) {
                return false;
            }
            int size = this.arguments.size();
            for (int i = 0; i < size; i++) {
                if (!kotlin.jvm.internal.Intrinsics.areEqual(this.arguments.get(i), args.get(i))) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    public final void notifySuccess(Object o) {
        for (MethodChannel.Result r : this.results) {
            try {
                r.success(o);
            } catch (Throwable e) {
                // Only failures during success are printed; those from error and notImplemented
                // are dropped silently.
                e.printStackTrace();
            }
        }
    }
}
