/*
 * Tests the fcn_schedule_* methods and holds ScheduleTestBase, the harness MaterialTest also
 * extends. The base launches the activity before each test and wraps payloads as {"data": d}. It
 * also offers shortcuts to create schedules, insert materials and read a schedule's totals back
 * from the first page of fcn_schedule_select_page. A change made through one method is usually
 * checked through another.
 */
package app.device.method

import cn.com.tortevan.dxe.elec_mobile.Dart
import cn.com.tortevan.dxe.elec_mobile.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

abstract class ScheduleTestBase {
    lateinit var a: MainActivity

    @Before fun launch() { Dart.grantAll(); a = Dart.launch().get() }

    /**
     * All helpers call through a, so launch must have run before any of them.
     */
    fun ch(m: String, d: Any?) = Dart.call(a, m, hashMapOf("data" to d))
    fun Dart.Reply.data() = (value as Map<*, *>)["data"]
    fun Dart.Reply.map() = data() as Map<*, *>
    fun create(name: String = "s") =
        ch("fcn_schedule_create", hashMapOf("schedule" to hashMapOf("name" to name))).map()["id"] as String
    fun page(p: Any? = 1, s: Any? = 50) = ch("fcn_schedule_select_page", hashMapOf("page" to p, "size" to s))
    /**
     * Looks the schedule up on page 1 with size 50; single throws if the id is not on that page.
     */
    fun sched(id: String) = (page().map()["schedule"] as List<*>).map { it as Map<*, *> }.single { it["id"] == id }
    /**
     * The file is named after the text's hashCode, so the same text always lands in the same cache
     * file and, once imported, under the same md5.
     */
    fun file(text: String) = File(a.cacheDir, "f" + text.hashCode()).apply { writeText(text) }
    fun insert(sid: String, type: Int, content: String, size: Any = 0, dur: Any = 0) =
        ch("fcn_material_insert", hashMapOf("s_id" to sid, "material" to
            hashMapOf("type" to type, "name" to "m", "content" to content, "size" to size, "duration" to dur)))
    fun add(sid: String, type: Int, content: String, size: Any = 0, dur: Any = 0) =
        (insert(sid, type, content, size, dur).map()["material"] as Map<*, *>)
    fun Map<*, *>.totals() = listOf(this["size"], this["material_duration"])
    /**
     * The reply's own text becomes the failure message, so a wrong answer shows what came back.
     */
    fun assertErr(r: Dart.Reply) = assertEquals(r.toString(), "-1", r.code)
}

@RunWith(RobolectricTestRunner::class)
class ScheduleTest : ScheduleTestBase() {
    @Test fun createAndSelect() {
        val id = create("Morning")
        val s = sched(id)
        assertEquals(listOf("Morning", 5000L, 0L, 0L), listOf(s["name"], s["duration"], s["size"], s["material_duration"]))
        // A new schedule starts with duration 5000 and both totals at 0. With no materials yet,
        // select answers a null value.
        assertNull(ch("fcn_schedule_select", hashMapOf("id" to id)).value)
        val ms = (1..3).map { add(id, 1, "hi")["id"] to it }
        val d = ch("fcn_schedule_select", hashMapOf("id" to id)).map()
        assertEquals("Morning", (d["schedule"] as Map<*, *>)["name"])
        // The two sides are compared as sets, so the order of the material list is not checked;
        // playOrders 1 to 3 follow insertion.
        assertEquals(ms.toSet(), (d["material"] as List<*>).map { (it as Map<*, *>)["id"] to it["playOrder"] }.toSet())
        assertErr(ch("fcn_schedule_create", hashMapOf<String, Any>()))
        assertErr(ch("fcn_schedule_create", hashMapOf("schedule" to hashMapOf("name" to 3))))
        assertErr(ch("fcn_schedule_select", hashMapOf("id" to 3)))
    }

    @Test fun selectPage() {
        // The short sleeps keep creation times apart, so newest-first paging has a fixed order:
        // page 1 holds the last two, page 2 the first.
        val ids = (1..3).map { Thread.sleep(3); create() }
        fun ids(p: Int) = (page(p, 2).map()["schedule"] as List<*>).map { (it as Map<*, *>)["id"] }
        assertEquals(listOf(ids[2], ids[1]), ids(1))
        assertEquals(listOf(ids[0]), ids(2))
        assertEquals(emptyList<Any>(), ids(3))
        // Page 0, size 0, a null page and a Long size are all refused.
        listOf(page(0, 2), page(1, 0), page(null, 2), page(1, 2L)).forEach { assertErr(it) }
    }

    @Test fun update() {
        val id = create()
        add(id, 2, file("x").path, 1, 0)
        add(id, 2, file("y").path, 1, 0)
        add(id, 3, file("z").path, 1, 700)
        val before = sched(id)
        assertEquals(10700L, before["material_duration"])
        // Sleeping makes the later updatetime strictly greater than the one read before.
        Thread.sleep(3)
        val r = ch("fcn_schedule_update", hashMapOf("schedule" to
            hashMapOf("id" to id, "name" to "B", "direction" to 1, "duration" to 3000, "publishtime" to 9)))
        assertEquals(mapOf("data" to mapOf("id" to id)), r.value)
        val s = sched(id)
        // Two images at the new 3000 duration plus the video's 700 give 6700, where before it was
        // 2 × 5000 + 700 = 10700. The size is 1 + 1 + 1.
        assertEquals(listOf("B", 1, 3000L, 6700L, 3L), listOf(s["name"], s["direction"], s["duration"], s["material_duration"], s["size"]))
        assertTrue((s["updatetime"] as Long) > before["updatetime"] as Long)
        assertErr(ch("fcn_schedule_update", hashMapOf<String, Any>()))
        assertErr(ch("fcn_schedule_update", hashMapOf("schedule" to hashMapOf("name" to "C"))))
        assertErr(ch("fcn_schedule_update", hashMapOf("schedule" to hashMapOf("id" to "nope"))))
    }

    @Test fun checkExpired() {
        val empty = create()
        val full = create()
        add(full, 1, "t")
        val pub = create()
        ch("fcn_schedule_update", hashMapOf("schedule" to hashMapOf("id" to pub, "publishtime" to 5L)))
        fun t(id: String) = sched(id)["updatetime"]
        // The string, the entry without id and the Int id are left out of the answer, and the rest
        // keep their input order. Statuses seen: unknown id gives -1, and a matching updatetime
        // gives 3 with no materials and 1 with a material. A stale time gives 4 when empty and 2
        // after a publishtime was set.
        val r = Dart.call(a, "fcn_schedule_check_expired", hashMapOf("data" to arrayListOf(
            hashMapOf("id" to "nope", "updatetime" to 1), "x", hashMapOf("updatetime" to 1), hashMapOf("id" to 4, "updatetime" to 1),
            hashMapOf("id" to empty, "updatetime" to t(empty)), hashMapOf("id" to full, "updatetime" to t(full)),
            hashMapOf("id" to empty, "updatetime" to 1), hashMapOf("id" to pub, "updatetime" to 1L))))
        assertEquals(listOf("nope" to -1, empty to 3, full to 1, empty to 4, pub to 2),
            (r.data() as List<*>).map { (it as Map<*, *>)["id"] to it["status"] })
    }

    @Test fun delete() {
        val s1 = create()
        val s2 = create()
        val shared = File(add(s1, 2, file("same").path, 4)["content"] as String)
        add(s2, 2, file("same").path, 4)
        val own = File(add(s1, 3, file("own").path, 3)["content"] as String)
        add(s1, 1, "text")
        assertNull(ch("fcn_schedule_delete", hashMapOf("id" to s1)).code)
        assertNull(ch("fcn_schedule_select", hashMapOf("id" to s1)).value)
        assertEquals(listOf(s2), (page().map()["schedule"] as List<*>).map { (it as Map<*, *>)["id"] })
        // The video's own file goes, while the shared image file stays because s2's row still uses
        // the same md5.
        assertFalse(own.exists())
        assertTrue(shared.exists())
        assertEquals(1, (ch("fcn_material_select", hashMapOf("s_id" to s2)).data() as List<*>).size)
        ch("fcn_schedule_delete", hashMapOf("id" to s2))
        assertFalse(shared.exists())
        assertErr(ch("fcn_schedule_delete", hashMapOf("id" to 1)))
    }

    @Test fun clear() {
        val id = create()
        val f = File(add(id, 3, file("c").path, 1, 1)["content"] as String)
        add(id, 1, "t")
        // Without userId, clear is refused and leaves the video file in place.
        assertErr(ch("fcn_schedule_clear", hashMapOf<String, Any>()))
        assertTrue(f.exists())
        val r = ch("fcn_schedule_clear", hashMapOf("userId" to "u"))
        assertTrue(r.answered && r.code == null)
        assertEquals(emptyList<Any>(), page().map()["schedule"])
        assertFalse(f.exists())
        assertEquals(emptyList<Any>(), ch("fcn_material_select", hashMapOf("s_id" to id)).data())
    }
}
