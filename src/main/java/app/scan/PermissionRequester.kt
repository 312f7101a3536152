/*
 * Asks for the camera permission through MainActivity's handler and passes the outcome to waiting
 * callers. request answers true at once when the permission is already held. Otherwise it queues
 * the callback and sends a what 0 message carrying resultHandler and the permission array.
 * resultHandler then notifies every queued callback once.
 */
package app.scan

import android.Manifest
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import android.os.Message
import androidx.core.content.ContextCompat
import app.storage.IdCounter
import cn.com.tortevan.dxe.elec_mobile.CustomApplication
import cn.com.tortevan.dxe.elec_mobile.MainActivity

/**
 * 摄像头权限申请：经 MainActivity 的消息处理器申请（what 0），结果回到等待中的回调
 */
internal object PermissionRequester {

    interface Callback {
        fun onPermissionResult(isGranted: Boolean)
    }

    /**
     * MainActivity 在配置引擎时设置
     */
    lateinit var mainHandler: MainActivity.MessageHandler

    private val requestCode = IdCounter.INSTANCE.next()

    /**
     * Callbacks added while a request is outstanding are all served by the next result, and adding
     * the same callback twice keeps one entry.
     */
    private val pendingCallbacks = LinkedHashSet<Callback>()

    private val resultHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            // obj is [permissions, grantResults]; anything else counts as a denial.
            val grantResults = (msg.obj as? Array<*>)?.getOrNull(1) as? IntArray
            val granted = grantResults != null && grantResults.isNotEmpty()
                    && grantResults.all { it == PackageManager.PERMISSION_GRANTED }
            // The set is copied and cleared before calling out, so a callback that calls request
            // again waits for the next result.
            val callbacks = pendingCallbacks.toList()
            pendingCallbacks.clear()
            callbacks.forEach { it.onPermissionResult(granted) }
        }
    }

    fun request(callback: Callback) {
        if (ContextCompat.checkSelfPermission(CustomApplication.appContext(), Manifest.permission.CAMERA)
            == PackageManager.PERMISSION_GRANTED) {
            callback.onPermissionResult(true)
            return
        }
        pendingCallbacks += callback
        // mainHandler must already be assigned, since reading a lateinit property earlier throws.
        val message = mainHandler.obtainMessage(0, arrayOf(resultHandler, arrayOf(Manifest.permission.CAMERA)))
        message.arg1 = requestCode
        message.sendToTarget()
    }
}
