/*
 * Hosts a ZXing scanner inside a FrameLayout as a Flutter platform view, with its own method
 * channel named after the view id. Each "startScan" call queues its Result, asks
 * PermissionRequester for access and marks a scan as wanted. All queued results are answered
 * together by the next decoded code, a camera error, a permission refusal or disposal. Five flags
 * (disposed, attached, wanted, permitted, camera started) are combined in updateCameraState, which
 * is re-run after each change. It starts the camera only when the view is attached, a scan is
 * wanted and permission is held, stops it otherwise, and destroys it once disposed.
 */
package app.scan

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import cn.bingoogolapple.qrcode.core.QRCodeView
import cn.bingoogolapple.qrcode.zxing.ZXingView
import cn.com.tortevan.dxe.elec_mobile_native_plugin.R
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.platform.PlatformView
import java.util.LinkedList

/**
 * 扫码 PlatformView
 */
internal class ScanPlatformView(id: Int, context: Context, messenger: BinaryMessenger, args: Any?) :
    PlatformView, PermissionRequester.Callback, QRCodeView.Delegate {

    /**
     * 方法通道
     */
    private val channel = MethodChannel(messenger, "native_view_type_scanner_id_$id")

    /**
     * 异步结果等待队列
     */
    private val pendingResults = LinkedList<MethodChannel.Result>()

    /**
     * 扫码布局
     */
    private val scanContainer = FrameLayout(context)
    /**
     * Inflated with the container as parent only for layout params (attach is false); init then
     * adds it to the container.
     */
    private val scanView: ZXingView = LayoutInflater.from(context)
        .inflate(R.layout.scan_view, scanContainer, false) as ZXingView

    /**
     * 是否已经脱离此界面
     */
    private var isDisposed = false

    /**
     * 是否已经依附在某个界面上
     */
    private var isAttached = false

    /**
     * 是否需要开始扫码
     */
    private var isNeedScan = false

    /**
     * 是否已获得权限
     */
    private var hasPermission = false

    /**
     * 摄像头是否已经被打开
     */
    private var isCameraStart = false

    init {
        scanContainer.addView(scanView)
        scanContainer.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        if(args is Map<*, *>) {
            // Values go through toString, so numbers and numeric strings both parse; a missing key
            // gives "null", which fails and keeps MATCH_PARENT. A width of 300.7 becomes 300
            // pixels, because toInt truncates.
            val width = args["w"].toString().toDoubleOrNull()
            val height = args["h"].toString().toDoubleOrNull()

            if(width != null) {
                scanContainer.layoutParams.width = width.toInt()
                // The scanner's own inflated params are sized too, so it matches the container.
                scanView.layoutParams.width = width.toInt()
            }

            if(height != null) {
                scanContainer.layoutParams.height = height.toInt()
                scanView.layoutParams.height = height.toInt()
            }
        }

        channel.setMethodCallHandler(object : MethodChannel.MethodCallHandler {
            override fun onMethodCall(methodCall: MethodCall, result: MethodChannel.Result) {
                if(methodCall.method == "startScan") {
                    Log.v("ScanLog", "开始 Scan")
                    // The result is queued before the request, so even an immediate
                    // onPermissionResult reply reaches it.
                    pendingResults += result
                    PermissionRequester.request(this@ScanPlatformView)
                    // isNeedScan is never reset in this class, so after one startScan, each later
                    // attach with permission starts the camera again.
                    isNeedScan = true
                    updateCameraState()
                } else {
                    Log.v("ScanLog", "未识别方法: ${methodCall.method}")
                }
            }
        })
        scanView.setDelegate(this)
        Log.v("ScanLog", "已经初始化新的 ScanView: ${id}")
    }

    /**
     * 打开摄像头失败
     */
    override fun onScanQRCodeOpenCameraError() {
        // Fails every queued call and clears isCameraStart, so a later updateCameraState may try
        // to start again.
        pendingResults.forEach {
            it.error("-1", "打开摄像头失败", null)
        }
        pendingResults.clear()
        isCameraStart = false
        // Each stop is wrapped separately so one failure doesn't skip the other or throw out of
        // the callback.
        runCatching {
            scanView.stopSpot()
        }
        runCatching {
            scanView.stopCamera()
        }
    }

    /**
     * 扫码结果
     */
    override fun onScanQRCodeSuccess(scanResult: String?) {
        Log.v("ScanLog", "scanResult: $scanResult")

        // A null result is ignored and the queue stays waiting; the camera is not stopped here.
        scanResult?.also { result ->
            pendingResults.forEach {
                it.success(result)
            }
            pendingResults.clear()
        }
    }

    /**
     * 无需处理
     */
    override fun onCameraAmbientBrightnessChanged(isDark: Boolean) {}

    /**
     * A grant re-runs the state check, which may start the camera; a refusal fails every queued
     * call.
     */
    override fun onPermissionResult(isGranted: Boolean) {
        if(isGranted) {
            hasPermission = true
            updateCameraState()
        } else {
            hasPermission = false
            pendingResults.forEach {
                it.error("-1", "获取权限失败", null)
            }
            pendingResults.clear()
        }

    }

    /**
     * Examples: attached, wanted, permitted and not started starts the camera; attached and
     * started but no longer permitted falls through to stop; detached and started stops; detached
     * and not started does nothing.
     */
    private fun updateCameraState() {

        Log.v("ScanLog", "checkCamera - isDisposed: $isDisposed, isAttached: $isAttached, isNeedScan: $isNeedScan, hasPermission: $hasPermission, isCameraStart: $isCameraStart")
        if(isDisposed) {
            if(isCameraStart) {
                isCameraStart = false
                runCatching {
                    scanView.stopSpot()
                }
                runCatching {
                    scanView.stopCamera()
                }
                runCatching {
                    scanView.onDestroy()
                }
            }
            return
        }

        if(isAttached) {
            if(!isCameraStart) {
                if(isNeedScan && hasPermission) {
                    isCameraStart = true
                    scanView.startCamera()
                    scanView.showScanRect()
                    scanView.startSpot()
                }
                return
            }

            // Already running and still wanted, so the camera is left as is.
            if(isNeedScan && hasPermission) {
                return
            }
        } else {
            if(!isCameraStart) {
                return
            }
        }

        // Reached only when the camera is running but the view is detached or no longer wanted or
        // permitted; it stops without onDestroy, so a later attach can restart it.
        isCameraStart = false
        runCatching {
            scanView.stopSpot()
        }
        runCatching {
            scanView.stopCamera()
        }
    }

    override fun dispose() {
        Log.v("ScanLog", "中断扫码")
        pendingResults.forEach {
            // Queued calls fail with that text as the error code and no message.
            it.error("强制中断", null, null)
        }
        pendingResults.clear()

        // Setting this flag before the update makes it take the release path, which also calls
        // onDestroy().
        isDisposed = true
        updateCameraState()
    }

    override fun getView(): View = scanContainer

    override fun onFlutterViewAttached(flutterView: View) {
        Log.v("ScanLog", "ScanView Attached")
        // If a startScan already happened with permission, attaching starts the camera now.
        isAttached = true
        updateCameraState()
    }

    override fun onFlutterViewDetached() {
        Log.v("ScanLog", "ScanView Detached")
        isAttached = false
        updateCameraState()
    }
}
