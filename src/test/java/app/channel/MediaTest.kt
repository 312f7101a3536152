/*
 * Robolectric tests for the photo and video picking methods called from Dart, and for the picker's
 * image loader. A fake content provider under the MediaStore authority serves a fixed list of
 * images and videos, so the picker's grid order is known. pick runs one full round: permission
 * grant, method call, the launched ImagePickerActivity, the user's taps, and the result delivered
 * back to the activity. It checks that the reply arrives only after that last step.
 */
package app.channel

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.pm.PackageManager
import android.database.MatrixCursor
import android.net.Uri
import android.provider.MediaStore
import android.view.ViewGroup
import android.widget.Button
import android.widget.GridView
import cn.com.tortevan.dxe.elec_mobile.Dart
import cn.com.tortevan.dxe.elec_mobile.MainActivity
import cn.com.tortevan.dxe.elec_mobile.MediaImageLoader
import com.esafirm.imagepicker.features.ImagePicker
import com.esafirm.imagepicker.features.ImagePickerActivity
import com.esafirm.imagepicker.features.ImagePickerComponentHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

private val IMAGES = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
private val VIDEOS = MediaStore.Video.Media.EXTERNAL_CONTENT_URI

private fun row(id: Long, path: String, mime: String, added: Long) =
    mapOf("_id" to id, "_data" to path, "mime_type" to mime, "date_added" to added)

/** The device's storage: MediaStore's image and video collections, in the order they were stored. */
private val MEDIA = mapOf(
    IMAGES to listOf(row(1, "/m/1.jpg", "image/jpeg", 100), row(2, "/m/2.jpg", "image/jpeg", 300), row(3, "/m/3.jpg", "image/png", 200)),
    VIDEOS to listOf(row(4, "/m/4.mp4", "video/mp4", 250), row(5, "/m/5.mp4", "video/mp4", 50)),
)

/** Plays MediaStore's provider over [MEDIA]. */
class DeviceMedia : ContentProvider() {
    override fun onCreate() = true
    // Answers a query on a known collection with all its rows, ignoring selection and sort order.
    // Each row's values follow the requested projection, and a column the row lacks comes out
    // null. An unknown URI gives an empty cursor.
    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sortOrder: String?) =
        MatrixCursor(projection).apply { MEDIA[uri].orEmpty().forEach { row -> addRow(projection!!.map { row[it] }) } }
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
}

@RunWith(RobolectricTestRunner::class)
class MediaTest {

    @Before
    fun storage() {
        // Registering before each test sends the MediaStore queries from both the app and the
        // picker to DeviceMedia.
        Robolectric.setupContentProvider(DeviceMedia::class.java, MediaStore.AUTHORITY)
    }

    /** The picker's screen: its grid of cells and its confirm button. */
    private fun screen(picker: Activity): Pair<GridView, Button> {
        // Depends on the picker's content layout, where child 0 is the grid and child 1 is the
        // confirm button.
        val layout = picker.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ViewGroup
        return layout.getChildAt(0) as GridView to layout.getChildAt(1) as Button
    }

    /** Opens the picker that the method starts; [user] acts on its screen, and the reply comes back. */
    private fun pick(method: String, user: (ImagePickerActivity) -> Unit): Any? {
        Dart.grantAll()
        val activity = Dart.launch().get()
        val reply = Dart.call(activity, method, waitMs = 100)
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(10, started.intent.getIntExtra(ImagePicker.EXTRA_MAX_COUNT, 0))
        val picker = Robolectric.buildActivity(ImagePickerActivity::class.java, started.intent).setup().get()
        user(picker)
        assertTrue(picker.isFinishing)
        // The reply must stay open while the picker is up. It is answered only once receiveResult
        // passes the picker's result code and intent back to the launching activity.
        assertFalse(reply.answered)
        shadowOf(activity).receiveResult(started.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        Dart.settle { reply.answered }
        assertTrue(reply.answered)
        return reply.value
    }

    private fun tapTwoCells(picker: ImagePickerActivity) {
        val (grid, ok) = screen(picker)
        // Taps cell 1 before cell 0. The grid lists newest first, so for photos dated 300, 200 and
        // 100, cell 1 is /m/3.jpg and cell 0 is /m/2.jpg. The expected reply lists paths in tap
        // order.
        for (cell in listOf(1, 0)) grid.performItemClick(grid.getChildAt(cell), cell, grid.getItemIdAtPosition(cell))
        ok.performClick()
    }

    @Test
    fun selectPhotoAnswersPickedPaths() =
        assertEquals(listOf("/m/3.jpg", "/m/2.jpg"), pick("fcn_selectPhoto", ::tapTwoCells))

    @Test
    fun selectVideoAnswersPickedPaths() =
        assertEquals(listOf("/m/5.mp4", "/m/4.mp4"), pick("fcn_selectVideo", ::tapTwoCells))

    /**
     * Leaving the picker with back still answers the call, with null.
     */
    @Test
    fun backFromThePickerAnswersNull() = assertNull(pick("fcn_selectPhoto") { it.onBackPressed() })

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
        // Drains every started activity; none may be a pick, so a denied permission never opens
        // the picker.
        assertFalse(generateSequence { shadowOf(activity).nextStartedActivity }.any { it.action == ImagePicker.ACTION_PICK })
    }

    @Test
    fun imageLoaderDrawsThePickersCellsFromTheirMediaStoreUri() {
        val activity: MainActivity = Dart.launch().get()
        assertSame(MediaImageLoader, ImagePickerComponentHolder.getInstance().imageLoader)
        // Images and videos together, newest first.
        val intent = ImagePicker.create(activity).includeVideo(true).getIntent(activity)
        val (grid, _) = screen(Robolectric.buildActivity(ImagePickerActivity::class.java, intent).setup().get())
        // Dates 300, 250, 200, 100 and 50 give this newest-first order across both collections.
        val expected = listOf("$IMAGES/2", "$VIDEOS/4", "$IMAGES/3", "$IMAGES/1", "$VIDEOS/5")
        assertEquals(expected.size, grid.childCount)
        expected.forEachIndexed { cell, uri ->
            val request = "${grid.getChildAt(cell).getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag)}"
            // The trailing comma stops the URI from matching a longer id that begins with the same
            // digits.
            assertTrue(request, request.contains("model=$uri,"))
        }
    }
}
