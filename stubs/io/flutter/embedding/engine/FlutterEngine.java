// Stand-in for Flutter's FlutterEngine (the Flutter engine is a host that no registry serves).
package io.flutter.embedding.engine;

import android.content.Context;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.platform.PlatformViewRegistry;

/**
 * Holds the plugins, the platform-view registry and the messenger through which the Dart side
 * sends its method calls.
 */
public class FlutterEngine {

    private final BinaryMessenger dartExecutor = new BinaryMessenger();
    private final PlatformViewRegistry platformViewRegistry;
    private final Plugins plugins = new Plugins();

    public FlutterEngine(Context context) {
        platformViewRegistry = new PlatformViewRegistry(context);
    }

    public BinaryMessenger getDartExecutor() {
        return dartExecutor;
    }

    public PlatformViewRegistry getPlatformViewRegistry() {
        return platformViewRegistry;
    }

    public Plugins getPlugins() {
        return plugins;
    }

    public final class Plugins {
        /** Attaches the plugin to this engine at once. */
        public void add(FlutterPlugin plugin) {
            plugin.onAttachedToEngine(new FlutterPlugin.FlutterPluginBinding(dartExecutor, platformViewRegistry));
        }
    }
}
