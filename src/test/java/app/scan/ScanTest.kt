/*
 * Tests the scanner platform view, which is created through the engine's platform view registry
 * with a width and height. startScan arrives as a method call on a channel named after the view
 * id. A scan is answered only after the view is attached and camera permission is held. Dispose
 * answers any pending call, and later camera results are then ignored.
 */
package app.scan

import android.Manifest
import android.content.pm.PackageManager
import android.view.ViewGroup
import cn.bingoogolapple.qrcode.zxing.ZXingView
import cn.com.tortevan.dxe.elec_mobile.Dart
import cn.com.tortevan.dxe.elec_mobile.MainActivity
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.platform.PlatformView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ScanTest {

    private fun create(activity: MainActivity, id: Int): PlatformView =
        activity.flutterEngine.platformViewRegistry
            .createView("native_view_type_scanner", id, hashMapOf("w" to 320, "h" to 240))

    /**
     * Dart.settle may return with the reply still unanswered, since the first test expects its
     * scan to stay pending.
     */
    private fun startScan(activity: MainActivity, id: Int) = Dart.Reply().also {
        activity.flutterEngine.dartExecutor.send("native_view_type_scanner_id_$id", MethodCall("startScan", null), it)
        Dart.settle(100) { it.answered }
    }

    @Test
    fun scanAnswersTheCameraTextOnceAttachedAndDisposeAnswersWhatIsPending() {
        Dart.grantAll()
        val activity = Dart.launch().get()
        val scanner = create(activity, 7)
        val camera = (scanner.view as ViewGroup).getChildAt(0) as ZXingView
        for (v in listOf(scanner.view, camera)) {
            assertEquals(320, v.layoutParams.width)
            assertEquals(240, v.layoutParams.height)
        }

        val first = startScan(activity, 7)
        // A result reported before onFlutterViewAttached is not delivered.
        camera.reportScan("too early")
        assertFalse(first.answered)
        scanner.onFlutterViewAttached(activity.window.decorView)
        camera.reportScan("SN-0042")
        assertEquals("SN-0042", first.value)

        val second = startScan(activity, 7)
        scanner.dispose()
        // Disposing answers the pending call with this error code, and the later scan does not
        // change it.
        assertEquals("强制中断", second.code)
        camera.reportScan("after")
        assertNull(second.value)
    }

    @Test
    fun refusedCameraPermissionAnswersError() {
        // Without grantAll, startScan makes the activity ask for CAMERA, and denying it answers
        // -1.
        val activity = Dart.launch().get()
        val scanner = create(activity, 3)
        scanner.onFlutterViewAttached(activity.window.decorView)
        val reply = startScan(activity, 3)
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CAMERA), request.requestedPermissions.toList())
        activity.onRequestPermissionsResult(
            request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED),
        )
        Dart.settle { reply.answered }
        assertEquals("-1", reply.code)
        ((scanner.view as ViewGroup).getChildAt(0) as ZXingView).reportScan("SN")
        assertNull(reply.value)
    }
}
