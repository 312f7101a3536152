/*
 * Builds a ScanPlatformView for each scanner view created, passing on the view id, the context,
 * the messenger given at construction and the unchanged creation args.
 */
package app.scan

import android.content.Context
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory

/**
 * 扫码 PlatformView 工厂，视图类型 native_view_type_scanner
 */
internal class ScanPlatformViewFactory(private val messenger: BinaryMessenger) : PlatformViewFactory() {

    override fun create(context: Context, viewId: Int, args: Any?): PlatformView =
        ScanPlatformView(viewId, context, messenger, args)
}
