package cn.com.tortevan.dxe.elec_mobile

import android.content.pm.PackageManager
import android.os.Looper
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper

/**
 * Plays the Dart side: launches MainActivity as the host does and sends method calls through the
 * engine's messenger.
 */
object Dart {
    const val CHANNEL = "elec_mobile_native_plugin_method_channel"

    class Reply : MethodChannel.Result {
        var answered = false
        var value: Any? = null
        var code: String? = null
        var message: String? = null
        var notImplemented = false

        override fun success(result: Any?) { answered = true; value = result }
        override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
            answered = true; code = errorCode; message = errorMessage
        }
        override fun notImplemented() { answered = true; notImplemented = true }

        override fun toString() = when {
            !answered -> "no reply yet"
            notImplemented -> "not implemented"
            code != null -> "error $code: $message"
            else -> "success: $value"
        }
    }

    /** Grants every permission the manifest asks for, as a user would. */
    fun grantAll() {
        val app = RuntimeEnvironment.getApplication()
        val info = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS)
        shadowOf(app).grantPermissions(*info.requestedPermissions!!)
    }

    fun launch(): ActivityController<MainActivity> =
        Robolectric.buildActivity(MainActivity::class.java).setup()

    /** Sends the call and runs the main looper until it is answered, or for [waitMs] at most. */
    fun call(activity: MainActivity, method: String, args: Any? = null, waitMs: Long = 5000): Reply {
        val reply = Reply()
        activity.flutterEngine.dartExecutor.send(CHANNEL, MethodCall(method, args), reply)
        settle(waitMs) { reply.answered }
        return reply
    }

    fun settle(waitMs: Long = 5000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + waitMs
        do {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(5)
        } while (System.currentTimeMillis() < end)
    }
}
