package app.channel

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.provider.MediaStore
import android.widget.ImageView
import c.c.a.h.k
import cn.com.tortevan.dxe.elec_mobile.Dart
import cn.com.tortevan.dxe.elec_mobile.MainActivity
import cn.com.tortevan.dxe.elec_mobile.MediaImageLoader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MediaTest {

    private fun pick(method: String, video: Boolean) {
        Dart.grantAll()
        val activity = Dart.launch().get()
        val reply = Dart.call(activity, method, waitMs = 100)
        val started = shadowOf(activity).nextStartedActivityForResult
        val intent = started.intent
        assertEquals(k.ACTION_PICK, intent.action)
        assertEquals(video, intent.getBooleanExtra(k.EXTRA_SHOW_VIDEO, !video))
        assertEquals(video, intent.getBooleanExtra(k.EXTRA_VIDEO_ONLY, !video))
        assertEquals(10, intent.getIntExtra(k.EXTRA_MAX_COUNT, 0))
        assertFalse(reply.answered)

        val mime = if (video) "video/mp4" else "image/jpeg"
        val data = Intent()
            .putExtra(k.EXTRA_IDS, longArrayOf(5, 3))
            .putExtra(k.EXTRA_PATHS, arrayOf("/m/5", "/m/3"))
            .putExtra(k.EXTRA_MIME_TYPES, arrayOf(mime, mime))
        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, data)
        Dart.settle { reply.answered }
        assertEquals(listOf("/m/5", "/m/3"), reply.value)
    }

    @Test
    fun selectPhotoAnswersPickedPaths() = pick("fcn_selectPhoto", false)

    @Test
    fun selectVideoAnswersPickedPaths() = pick("fcn_selectVideo", true)

    @Test
    fun refusedStoragePermissionAnswersNull() {
        val activity = Dart.launch().get()
        for (method in listOf("fcn_selectPhoto", "fcn_selectVideo")) {
            val reply = Dart.call(activity, method, waitMs = 100)
            val request = shadowOf(activity).lastRequestedPermission
            assertEquals(listOf(Manifest.permission.READ_EXTERNAL_STORAGE), request.requestedPermissions.toList())
            activity.onRequestPermissionsResult(
                request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED),
            )
            Dart.settle { reply.answered }
            assertTrue(reply.answered)
            assertNull(reply.value)
        }
        assertFalse(generateSequence { shadowOf(activity).nextStartedActivity }.any { it.action == k.ACTION_PICK })
    }

    @Test
    fun imageLoaderAsksGlideForTheItemsMediaStoreUri() {
        val activity: MainActivity = Dart.launch().get()
        val loader = c.c.a.h.l.c().b()
        assertSame(MediaImageLoader, loader)
        for ((mime, base) in listOf(
            "video/mp4" to MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
            "image/png" to MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
        )) {
            val view = ImageView(activity)
            loader.a(c.c.a.k.b_2(42, "/p", mime), view, object : c.c.a.h.y.c_2 {})
            val request = view.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag)
            assertTrue("$request", "$request".contains("model=$base/42,"))
        }
    }
}
