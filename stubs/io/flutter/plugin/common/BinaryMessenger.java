// Stand-in for Flutter's BinaryMessenger (the Flutter engine is a host that no registry serves).
package io.flutter.plugin.common;

import java.util.HashMap;
import java.util.Map;

/**
 * Routes method calls by channel name. No codec: arguments and replies travel as the Java objects
 * that Flutter's standard codec would deliver.
 */
public class BinaryMessenger {

    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();

    public void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    /**
     * What the Dart side does: sends a call on a channel. A channel with no handler answers
     * notImplemented.
     */
    public void send(String channel, MethodCall call, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            result.notImplemented();
        } else {
            handler.onMethodCall(call, result);
        }
    }
}
