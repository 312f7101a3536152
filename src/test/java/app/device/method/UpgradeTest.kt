/*
 * Checks the upgrade methods: creating upgrade rows per user and box_sn, and querying them with
 * the user's devices. It also covers downloading a cached file into FileStore's dataDir under its
 * md5, and updating a row to a new md5. Rows with the same md5 share one file, so the tests check
 * that a file survives while any row still points at it. FileStore's directories outlive each
 * launched activity, which is why setUp recreates dataDir.
 */
package app.device.method

import app.storage.FileStore
import cn.com.tortevan.dxe.elec_mobile.Dart
import cn.com.tortevan.dxe.elec_mobile.MainActivity
import java.io.File
import java.security.MessageDigest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UpgradeTest {

    private lateinit var activity: MainActivity

    @Before
    fun setUp() {
        Dart.grantAll()
        activity = Dart.launch().get()
        // FileStore keeps its root for the whole JVM; an earlier test's folder may be gone.
        FileStore.INSTANCE.dataDir.mkdirs()
    }

    private fun call(method: String, vararg data: Pair<String, Any?>) =
        Dart.call(activity, method, hashMapOf("data" to hashMapOf(*data)))

    /**
     * Gives the lowercase hex MD5 of the text, which matches the md5 values stored in rows and the
     * file names in dataDir.
     */
    private fun md5(s: String) =
        MessageDigest.getInstance("MD5").digest(s.toByteArray()).joinToString("") { "%02x".format(it) }

    /**
     * The md5 is derived from content, so up and cache given the same text agree, and a download
     * of that text matches the row.
     */
    private fun up(sn: String, content: String) =
        hashMapOf("box_sn" to sn, "md5" to md5(content), "version" to "v-$content", "url" to "http://x/$content")

    private fun create(user: String, vararg items: Any?) =
        call("fcn_device_upgrade_create", "user_id" to user, "upgrade" to arrayListOf(*items))

    private fun storeDevice(user: String, sn: String) = call(
        "fcn_device_store", "user_id" to user,
        "device" to arrayListOf(hashMapOf("box_sn" to sn, "mac" to "m", "soft_version" to "1", "net_type" to 1)),
    )

    @Suppress("UNCHECKED_CAST")
    private fun Dart.Reply.upgrade() = ((value as Map<String, Any?>)["data"] as Map<String, Any?>)["upgrade"] as Map<String, Any?>

    /**
     * nanoTime keeps names distinct, so two caches of the same text are separate files. They live
     * in rootDir, outside dataDir.
     */
    private fun cache(content: String) =
        File(FileStore.INSTANCE.rootDir, "fw-${System.nanoTime()}.tmp").apply { writeText(content) }

    private fun download(user: String, sn: String, file: File) =
        call("fcn_upgrade_download", "user_id" to user, "box_sn" to sn, "cache_file" to file.path)

    private fun update(user: String, sn: String, content: String) =
        call("fcn_upgrade_update", "user_id" to user, *up(sn, content).toList().toTypedArray())

    @Test
    @Suppress("UNCHECKED_CAST")
    fun queryPairsUpgradesWithTheirSingleDevice() {
        storeDevice("u1", "A")
        storeDevice("u1", "B")
        storeDevice("u1", "B")
        storeDevice("u2", "C")
        // Only A comes back, with the second create having replaced its upgrade with "new". B was
        // stored twice, C is u2's device and D has only a box_sn; none of these three appears in
        // either list.
        assertEquals(true, create("u1", up("A", "old"), up("B", "b"), up("C", "c"), hashMapOf("box_sn" to "D")).value)
        assertEquals(true, create("u1", up("A", "new")).value)

        val data = (call("fcn_device_upgrade_query", "user_id" to "u1").value as Map<String, Any?>)["data"] as Map<String, Any?>
        val devices = data["device"] as List<Map<String, Any?>>
        val upgrades = data["upgrade"] as List<Map<String, Any?>>
        assertEquals(listOf("A"), devices.map { it["box_sn"] })
        assertEquals(1, upgrades.size)
        assertEquals(
            mapOf("box_sn" to "A", "user_id" to "u1", "md5" to md5("new"), "version" to "v-new",
                "url" to "http://x/new", "local_path" to ""),
            upgrades[0],
        )
        // u2 has a device but no upgrade rows, so its query answers -1.
        assertEquals("-1", call("fcn_device_upgrade_query", "user_id" to "u2").code)
    }

    @Test
    fun createRejectsMissingUserOrUpgrades() {
        storeDevice("u1", "A")
        assertEquals("-1", call("fcn_device_upgrade_create", "upgrade" to arrayListOf(up("A", "a"))).code)
        assertEquals("-1", create("u1", "x").code)
        assertEquals("-1", call("fcn_device_upgrade_create", "user_id" to "u1").code)
        // The refused creates stored nothing, so u1's query finds no upgrades and answers -1.
        assertEquals("-1", call("fcn_device_upgrade_query", "user_id" to "u1").code)
        assertEquals("-1", call("fcn_device_upgrade_query").code)
    }

    @Test
    fun clearRemovesOnlyThatUsersUpgrades() {
        storeDevice("u1", "A")
        storeDevice("u2", "A")
        create("u1", up("A", "a"))
        create("u2", up("A", "a"))
        assertEquals(true, call("fcn_device_upgrade_clear", "user_id" to "u1").value)
        assertEquals("-1", call("fcn_device_upgrade_query", "user_id" to "u1").code)
        assertNotNull(call("fcn_device_upgrade_query", "user_id" to "u2").value)
    }

    @Test
    fun downloadMovesAFileWithTheStoredMd5() {
        create("u1", up("A", "good"))
        val bad = cache("bad")
        // The bad file's md5 differs from the stored one, and u2 has no upgrade for A, so both
        // downloads are refused.
        assertEquals("-1", download("u1", "A", bad).code)
        assertEquals("-1", download("u2", "A", cache("good")).code)

        val good = cache("good")
        val reply = download("u1", "A", good)
        val target = File(FileStore.INSTANCE.dataDir, md5("good"))
        assertEquals(target.path, reply.upgrade()["local_path"])
        assertEquals(md5("good"), reply.upgrade()["md5"])
        assertEquals("good", target.readText())
        // A successful download moves the cache file to dataDir/<md5>, so the source no longer
        // exists.
        assertFalse(good.exists())
        assertEquals("-1", call("fcn_upgrade_download", "user_id" to "u1", "box_sn" to "A").code)
    }

    @Test
    fun updateStoresTheNewMd5AndRemovesTheOldFileOnceUnused() {
        create("u1", up("A", "one"), up("B", "one"))
        download("u1", "A", cache("one"))
        download("u1", "B", cache("one"))
        val one = File(FileStore.INSTANCE.dataDir, md5("one"))

        val a = update("u1", "A", "two").upgrade()
        // The new md5 sets local_path to null. The old file stays because B still points at it.
        assertEquals(listOf(md5("two"), "v-two", "http://x/two", null), listOf(a["md5"], a["version"], a["url"], a["local_path"]))
        assertTrue("B still uses it", one.exists())
        val two = File(download("u1", "A", cache("two")).upgrade()["local_path"] as String)

        // B moves to a file already there; its own row must not keep the old one alive
        assertEquals(two.path, update("u1", "B", "two").upgrade()["local_path"])
        // Once no row uses the old md5, its file is deleted.
        assertFalse(one.exists())
        assertTrue(two.exists())

        // An unknown box_sn is refused, and so is an update without md5, version and url.
        assertEquals("-1", update("u1", "Z", "two").code)
        assertEquals("-1", call("fcn_upgrade_update", "user_id" to "u1", "box_sn" to "A").code)
    }
}
