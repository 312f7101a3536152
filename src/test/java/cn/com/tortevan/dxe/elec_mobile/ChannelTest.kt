/*
 * Drives MainActivity's method-channel handlers end to end under Robolectric. Each test sends a
 * named call with an argument through the Dart helper, then checks the Reply for a success value,
 * error code "-1" or not-implemented. It also checks side effects such as started intents, toasts,
 * SharedPreferences and files. Most tests go through start(), which grants each permission the
 * manifest asks for before launch; writePermission and equalCallsShareOneRun launch without grants
 * to watch what is asked for. The last two tests cover ProcessorGroup, which lets equal calls in
 * flight share one run.
 */
package cn.com.tortevan.dxe.elec_mobile

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.telephony.TelephonyManager
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.channel2.ProcessorGroup
import app.storage.FileStore
import io.flutter.plugin.common.MethodCall
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ChannelTest {

    private fun start(): MainActivity { Dart.grantAll(); return Dart.launch().get() }

    /**
     * Gathers the text of each TextView in a view tree, depth first, so a toast's message can be
     * read whatever layout holds it.
     */
    private fun texts(v: View?): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Null when no toast was shown or its view holds zero or several TextViews.
     */
    private fun toastText() = texts(ShadowToast.getLatestToast()?.view).singleOrNull()

    private fun assertSuccess(expected: Any?, r: Dart.Reply) {
        assertTrue(r.toString(), r.answered && r.code == null && !r.notImplemented)
        assertEquals(expected, r.value)
    }

    private fun answer(a: MainActivity, result: Int) {
        val req = shadowOf(a).lastRequestedPermission
        // Answers the latest permission request with the same result for each permission it named.
        a.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, IntArray(req.requestedPermissions.size) { result })
    }

    private fun assertError(r: Dart.Reply) = assertEquals("-1", r.code)

    @Test
    fun checkUpgradeSaysCurrent() {
        assertSuccess(null, Dart.call(start(), "fcn_checkUpgrade"))
        assertEquals("当前已是最新版本", toastText())
    }

    @Test
    fun sysVer() = assertSuccess(Build.VERSION.RELEASE, Dart.call(start(), "fcn_sysVer"))

    @Test
    fun appVer() = assertSuccess("01.02.08", Dart.call(start(), "fcn_appVer"))

    @Test
    fun showSysTel() {
        val a = start()
        // Without a number the handler answers with an error and starts nothing.
        assertError(Dart.call(a, "fcn_show_sysTel"))
        assertNull(shadowOf(a).nextStartedActivity)
        assertSuccess(null, Dart.call(a, "fcn_show_sysTel", "tel:10086"))
        val dial = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:10086", dial.dataString)
    }

    @Test
    fun showSysOption() {
        val a = start()
        assertSuccess(null, Dart.call(a, "fcn_show_sysOption"))
        assertEquals("android.settings.WIFI_SETTINGS", shadowOf(a).nextStartedActivity.action)
    }

    @Test
    fun toast() {
        val a = start()
        assertSuccess(null, Dart.call(a, "fcn_toast", "hello"))
        assertEquals("hello", toastText())
        // A non-string argument is still a success but shows no toast: the count stays at one.
        assertSuccess(null, Dart.call(a, "fcn_toast", 5))
        assertEquals(1, ShadowToast.shownToastCount())
    }

    @Test
    fun imei() {
        val a = start()
        val tm = shadowOf(a.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager)
        tm.setImei("861234567890123")
        assertSuccess("861234567890123", Dart.call(a, "fcn_imei"))
        tm.setReadPhoneStatePermission(false)
        // Without READ_PHONE_STATE the reply is an empty string, not an error.
        assertSuccess("", Dart.call(a, "fcn_imei"))
    }

    @Test
    fun writePermission() {
        // nothing granted: from Android 10 on, the write permission is neither checked nor asked for
        val a = Dart.launch().get()
        assertSuccess(true, Dart.call(a, "req_write_permission"))
        assertNull(shadowOf(a).lastRequestedPermission)
    }

    @Test
    fun localStorage() {
        val a = start()
        assertSuccess(null, Dart.call(a, "fcn_localStorage_insert_string", hashMapOf("token" to "abc", "n" to 1)))
        // "big" is 2^40, a Long that doesn't fit an Int, and the prefs check below shows it is
        // never written.
        assertSuccess(null, Dart.call(a, "fcn_localStorage_insert_int", hashMapOf<String, Any>("count" to 7, "big" to (1L shl 40))))
        assertSuccess("abc", Dart.call(a, "fcn_localStorage_select_string", "token"))
        assertSuccess(null, Dart.call(a, "fcn_localStorage_select_string", "n"))
        assertSuccess(7, Dart.call(a, "fcn_localStorage_select_int", "count"))
        assertSuccess(null, Dart.call(a, "fcn_localStorage_delete", "token"))
        assertSuccess(null, Dart.call(a, "fcn_localStorage_select_string", "token"))
        val prefs = a.getSharedPreferences("sp_dxe", Context.MODE_PRIVATE)
        assertEquals(7, prefs.getInt("count", 0))
        assertFalse(prefs.contains("token") || prefs.contains("big"))

        // Each malformed argument gives error "-1", and the stored count is untouched afterwards.
        assertError(Dart.call(a, "fcn_localStorage_insert_string", "token"))
        assertError(Dart.call(a, "fcn_localStorage_insert_int", null))
        assertError(Dart.call(a, "fcn_localStorage_select_string", null))
        assertError(Dart.call(a, "fcn_localStorage_select_int", 1))
        assertError(Dart.call(a, "fcn_localStorage_delete", hashMapOf("count" to 1)))
        assertEquals(7, prefs.getInt("count", 0))
    }

    @Test
    fun deleteCacheFile() {
        val a = start()
        val f = FileStore.INSTANCE.createTempCacheFile()
        // A non-string path is a success with false, and the file is kept.
        assertSuccess(false, Dart.call(a, "fcn_delete_cache_file", 5))
        assertTrue(f.exists())
        assertSuccess(true, Dart.call(a, "fcn_delete_cache_file", f.path))
        assertFalse(f.exists())
    }

    @Test
    fun getCacheFile() {
        val r = Dart.call(start(), "fcn_get_cache_file")
        val f = File(r.value as String)
        assertTrue(f.isFile)
        assertEquals(FileStore.INSTANCE.cacheDir.canonicalFile, f.parentFile!!.canonicalFile)
    }

    @Test
    fun unknownMethod() = assertTrue(Dart.call(start(), "fcn_no_such_method").notImplemented)

    @Test
    fun equalCallsShareOneRun() {
        val a = Dart.launch().get()
        // Sends without waiting, unlike Dart.call, so both calls are in flight before any
        // permission answer.
        val send = { Dart.Reply().also { a.flutterEngine.dartExecutor.send(Dart.CHANNEL, MethodCall("fcn_wifi_enabled", null), it) } }
        val r1 = send()
        val r2 = send()
        // Runs the looper for 100 ms with no stop condition, so the pending request is made before
        // it is answered.
        Dart.settle(100) { false }
        answer(a, PackageManager.PERMISSION_DENIED)
        // One denial answers both replies, so the two equal calls shared a single request.
        Dart.settle { r1.answered && r2.answered }
        assertSuccess(false, r1)
        assertSuccess(false, r2)
        // a finished group is gone: the next call asks again
        val r3 = send()
        Dart.settle(100) { false }
        // Still unanswered: a new request is pending rather than the earlier result being reused.
        assertFalse(r3.answered)
        answer(a, PackageManager.PERMISSION_GRANTED)
        Dart.settle { r3.answered }
        assertSuccess(true, r3)
    }

    @Test
    fun matchesArguments() {
        val g = ProcessorGroup(listOf(1, "a"))
        assertTrue(g.matchesArguments(listOf(1, "a")))
        // Order and length matter: the same items reordered, or fewer of them, do not match.
        assertFalse(g.matchesArguments(listOf("a", 1)))
        assertFalse(g.matchesArguments(listOf(1)))
        assertFalse(g.matchesArguments(null))
        assertTrue(ProcessorGroup(null).matchesArguments(null))
        // null and a list holding null are different arguments.
        assertFalse(ProcessorGroup(null).matchesArguments(listOf(null)))
    }
}
