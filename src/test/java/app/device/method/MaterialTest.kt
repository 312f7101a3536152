/*
 * Exercises the fcn_material_* methods on top of ScheduleTestBase, checking how materials are
 * stored, ordered, updated and deleted. It also checks how each change moves the owning schedule's
 * size and material_duration. JUnit runs the base class's launch before up, so every test gets a
 * fresh activity and a newly created schedule in s before any material call.
 */
package app.device.method

import app.storage.FileStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MaterialTest : ScheduleTestBase() {
    lateinit var s: String

    @Before fun up() { s = create() }

    /**
     * Returns the schedule's materials as maps; an unknown s_id gives an empty list.
     */
    fun select(sid: String = s) = (ch("fcn_material_select", hashMapOf("s_id" to sid)).data() as List<*>).map { it as Map<*, *> }
    fun update(m: Map<String, Any>) = ch("fcn_material_update", hashMapOf("material" to m))

    @Test fun insert() {
        val t = add(s, 1, "hello text", 2, 9)
        // Text keeps its content as given and has no md5, and as the first row it gets playOrder
        // 1.
        assertEquals(listOf("hello text", null, 1), listOf(t["content"], t["md5"], t["playOrder"]))
        val img = add(s, 2, file("abc").path, 3, 9)
        val md5 = "900150983cd24fb0d6963f7d28e17f72"
        assertEquals(md5, img["md5"])
        // An image's file is copied into FileStore under its md5, and content then points at that
        // copy rather than the cache file.
        assertEquals(FileStore.INSTANCE.getResourceFile(md5).path, img["content"])
        assertEquals("abc", File(img["content"] as String).readText())
        val vid = add(s, 3, file("vid").path, 5_000_000_000L, 700)
        assertEquals(listOf(t["id"] to 1, img["id"] to 2, vid["id"] to 3), select().map { it["id"] to it["playOrder"] })
        // 5_000_000_005 is 2 + 3 + 5_000_000_000, the sizes of the three inserts, which only a
        // Long can hold. 5700 is the schedule's default 5000 counted for the image plus the
        // video's 700.
        assertEquals(listOf(5_000_000_005L, 5700L), sched(s).totals())
        // Rejected inserts: a missing file, a material with no type, a Double duration and no
        // s_id. None of them adds a row.
        assertErr(insert(s, 2, File(a.cacheDir, "missing").path))
        assertErr(ch("fcn_material_insert", hashMapOf("s_id" to s, "material" to hashMapOf("name" to "m"))))
        assertErr(insert(s, 1, "x", 1.5))
        assertErr(ch("fcn_material_insert", hashMapOf("material" to hashMapOf("type" to 1))))
        assertEquals(3, select().size)
    }

    @Test fun orderAndSelect() {
        val ids = (1..3).map { add(s, 1, "t$it")["id"] }
        assertTrue(ch("fcn_material_order", hashMapOf("s_id" to s, "material" to arrayListOf(ids[2], ids[0], ids[1]))).code == null)
        // After reordering, playOrder follows the list position starting from 0.
        assertEquals(listOf(ids[2] to 0, ids[0] to 1, ids[1] to 2), select().map { it["id"] to it["playOrder"] })
        assertErr(ch("fcn_material_order", hashMapOf("s_id" to s, "material" to arrayListOf<Any>())))
        // An empty id list is refused, and so are ids that are not this schedule's materials.
        assertErr(ch("fcn_material_order", hashMapOf("s_id" to s, "material" to arrayListOf(1, 2))))
        assertEquals(emptyList<Any>(), select("nope"))
    }

    @Test fun update() {
        val id = add(s, 3, file("old").path, 100, 10)["id"] as String
        fun m(type: Int, content: String, size: Any, dur: Any) =
            mapOf("id" to id, "type" to type, "name" to "n", "content" to content, "size" to size, "duration" to dur)
        val r = update(m(2, file("new").path, 50, 99)).map()["material"] as Map<*, *>
        assertEquals(FileStore.INSTANCE.getResourceFile(FileStore.INSTANCE.computeMd5(file("new"))!!).path, r["content"])
        assertEquals("new", File(r["content"] as String).readText())
        // Turning the row into an image sets size to the given 50 and duration to the schedule's
        // 5000, not the 99 passed in.
        assertEquals(listOf(50L, 5000L), sched(s).totals())
        update(m(3, file("v").path, 70L, 20))
        assertEquals(listOf(70L, 20L), sched(s).totals())
        update(m(1, "words", 1, 1))
        assertEquals(listOf(0L, 0L), sched(s).totals())
        assertEquals(listOf("words", 1, "n"), select().single().let { listOf(it["content"], it["type"], it["name"]) })
        assertErr(update(m(2, File(a.cacheDir, "missing").path, 1, 1)))
        assertErr(update(m(1, "w", 1, "x")))
        assertErr(update(mapOf("type" to 1)))
        assertErr(ch("fcn_material_update", hashMapOf<String, Any>()))
    }

    @Test fun delete() {
        val s2 = create()
        val img = add(s, 2, file("img").path, 10)
        add(s2, 2, file("img").path, 10)
        val vid = add(s, 3, file("vid").path, 20, 7)
        val txt = add(s, 1, "t")
        fun del(m: Map<*, *>, sid: String = s) = ch("fcn_material_delete", hashMapOf("s_id" to sid, "id" to m["id"]))
        // no such schedule: the delete is rolled back and reported
        assertErr(del(vid, "nope"))
        assertEquals(3, select().size)
        assertNull(del(img).code)
        assertEquals(listOf(20L, 7L), sched(s).totals())
        // The image file stays because s2 still has a row with the same content and md5. It is
        // removed only once that s2 row is deleted below.
        assertTrue(File(img["content"] as String).exists())
        del(vid)
        del(txt)
        assertEquals(listOf(0L, 0L), sched(s).totals())
        assertFalse(File(vid["content"] as String).exists())
        assertEquals(emptyList<Any>(), select())
        del(select(s2).single(), s2)
        assertFalse(File(img["content"] as String).exists())
        assertErr(ch("fcn_material_delete", hashMapOf("s_id" to s)))
    }
}
