/*
 * Routes Flutter method-channel calls by method name to handler objects kept in a map, and
 * registers the scanner platform-view factory on the same engine binding. Constructing the plugin
 * stores it as the companion's instance, so register must not run before a plugin exists, or the
 * lateinit access throws. Async handlers get the shared main-looper Handler, whose callback
 * completes a DeferredResult sent in a message with what 0.
 */
package app.channel2

import android.os.Handler
import android.os.Looper
import android.os.Message
import app.scan.ScanPlatformViewFactory
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/**
 * 方法通道
 */
class MethodChannelPlugin: FlutterPlugin, MethodChannel.MethodCallHandler {

    /**
     * Keyed by methodName, so registering a second handler with the same name replaces the first.
     */
    private val processorMap = hashMapOf<String, MethodHandler>()
    /**
     * Built on the main looper, so CallbackHandler runs on the main thread.
     */
    private val handler: Handler = Handler(Looper.getMainLooper(), CallbackHandler)

    init {
        instance = this
    }

    /**
     * 注册自身至方法通道
     */
    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        val channel = MethodChannel(flutterPluginBinding.binaryMessenger, "elec_mobile_native_plugin_method_channel")
        channel.setMethodCallHandler(this)
        flutterPluginBinding.platformViewRegistry.registerViewFactory("native_view_type_scanner", ScanPlatformViewFactory(flutterPluginBinding.binaryMessenger))
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {}

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        // A method name that was never registered is answered with notImplemented.
        val processor = processorMap[call.method]
        if(processor != null) {
            processor.handle(call, result)
        } else {
            result.notImplemented()
        }
    }

    companion object {
        private lateinit var instance: MethodChannelPlugin

        /**
         * 注册方法处理器
         */
        fun register(processor: MethodHandler) {
            if(processor is AsyncMethodHandler) {
                // The shared handler is given before the processor becomes reachable through the
                // map.
                processor.handler = instance.handler
            }
            instance.processorMap[processor.methodName] = processor
        }
    }

    /**
     * 异步回调结果
     */
    private object CallbackHandler: Handler.Callback {
        override fun handleMessage(message: Message): Boolean {
            if(message.what == 0) {
                val deferred = message.obj
                if(deferred is DeferredResult) {
                    deferred.complete()
                }
            }
            // Returning false also lets the Handler run its own handleMessage afterwards.
            return false
        }
    }
}
