/*
 * Bridges Flutter method handlers to work that must run on the main thread. A subclass asks for
 * runtime permissions or an activity launch, and the request's callback is parked in a map keyed
 * by request code. The request is then posted as a message to mainHandler, and the answer comes
 * back as a message to the private ProcessorHandler, which removes the stored callback and calls
 * it. Each map holds at most one pending callback per code, so a code can be reused only after its
 * reply has been handled.
 */
package app.channel

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Message
import androidx.core.content.ContextCompat
import app.channel2.AsyncMethodHandler
import cn.com.tortevan.dxe.elec_mobile.CustomApplication
import cn.com.tortevan.dxe.elec_mobile.MainActivity

abstract class MethodProcessor @JvmOverloads constructor(
    val mainHandler: MainActivity.MessageHandler,
    methodName: String,
    context: Context? = null
) : AsyncMethodHandler(methodName, context) {

    /**
     * Sent inside every outgoing message so the receiver of mainHandler knows where to post the
     * reply; it is bound to the main looper, so stored callbacks run on the main thread.
     */
    private val resultHandler = ProcessorHandler(this)

    /**
     * Pending permission callbacks keyed by request code; an entry is added just before its
     * message is sent and removed by ProcessorHandler when a reply with that code arrives.
     */
    private val permissionCallbacks = HashMap<Int, ((Boolean) -> Unit)>()

    private val activityCallbacks = HashMap<Int, ((Intent?) -> Unit)>()

    /**
     * Invoked for message code 2 with the raw request code, result code and Intent; the base
     * version ignores them, so subclasses override it to react.
     */
    open fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

    }

    /**
     * If the code already has a pending callback the call returns at once and the new callback is
     * never invoked; otherwise obj carries [resultHandler, intent] and arg1 the code.
     */
    fun requestActivity(requestCode: Int, intent: Intent, callback: ((Intent?) -> Unit)) {
        if (activityCallbacks.containsKey(requestCode)) {
            return
        }
        activityCallbacks[requestCode] = callback
        // 1：交给主线程启动Activity
        val message = mainHandler.obtainMessage(1, arrayOf(resultHandler, intent))
        message.arg1 = requestCode
        message.sendToTarget()
    }

    /**
     * 申请权限
     */
    fun requestPermissions(
        requestCode: Int,
        permission: Array<out String>,
        callback: ((Boolean) -> Unit)
    ) {
        if (permissionCallbacks.containsKey(requestCode)) {
            return
        }
        if (permission.isNotEmpty()) {
            val invalidPermissionList = ArrayList<String>()
            // Only permissions not yet granted are collected, so if two of three are already
            // granted only the third is asked for.
            permission.forEach {
                // 外部文件读写权限
                if (Manifest.permission.WRITE_EXTERNAL_STORAGE == it) {
                    // android 10及以上跳过该权限
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        return@forEach
                    }
                }
                if (ContextCompat.checkSelfPermission(
                        CustomApplication.appContext(),
                        it
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    invalidPermissionList.add(it)
                }
            }
            val invalidPermissions = invalidPermissionList.toTypedArray()
            // When nothing is missing, the callback runs synchronously on the caller's thread with
            // true, and nothing is stored or sent.
            if (invalidPermissions.isEmpty()) {
                callback.invoke(true)
                return
            }
            permissionCallbacks[requestCode] = callback
            // 0：交给主线程申请权限
            val message = mainHandler.obtainMessage(
                0,
                arrayOf(resultHandler, invalidPermissions)
            )
            message.arg1 = requestCode
            message.sendToTarget()
        }
    }

    private class ProcessorHandler(private val processor: MethodProcessor) :
        Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                // Activity结果回传
                2 -> {
                    processor.onActivityResult(msg.arg1, msg.arg2, msg.obj as? Intent)
                }
                // 启动Activity的结果
                1 -> {
                    val requestCode = msg.arg1
                    // A reply whose code has no pending entry, such as a second reply for the same
                    // code, is ignored.
                    val callback = processor.activityCallbacks.remove(requestCode) ?: return
                    callback.invoke(msg.obj as? Intent)
                }
                // 权限申请结果
                0 -> {
                    val requestCode = msg.arg1
                    val callback =
                        processor.permissionCallbacks.remove(requestCode) ?: return
                    // The reply obj must be a two-element array, with permission names first and
                    // grant results as an IntArray second; any other shape or a length mismatch is
                    // reported as a denial.
                    val obj = msg.obj as? Array<*> ?: run {
                        callback.invoke(false)
                        return
                    }
                    val permissions = obj[0] as? Array<*> ?: run {
                        callback.invoke(false)
                        return
                    }
                    val grantResults = obj[1] as? IntArray ?: run {
                        callback.invoke(false)
                        return
                    }
                    if (grantResults.size != permissions.size) {
                        callback.invoke(false)
                        return
                    }
                    // A single non-granted entry is enough for false; for example, results
                    // [GRANTED, DENIED] give false.
                    grantResults.forEach {
                        if (it != PackageManager.PERMISSION_GRANTED) {
                            callback.invoke(false)
                            return
                        }
                    }
                    callback.invoke(true)
                }
            }
        }

    }
}
