/*
 * Drives fcn_device_store, fcn_device_query, fcn_device_delete and fcn_device_clear through
 * Dart.call on a freshly launched MainActivity. Helpers build the {"data": {...}} payload and
 * default device maps, and dig the device list out of a query reply. Each store, delete or clear
 * is checked by querying afterwards.
 */
package app.device.method

import cn.com.tortevan.dxe.elec_mobile.Dart
import cn.com.tortevan.dxe.elec_mobile.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DeviceTest {

    private lateinit var activity: MainActivity

    @Before
    fun setUp() {
        Dart.grantAll()
        activity = Dart.launch().get()
    }

    private fun call(method: String, vararg data: Pair<String, Any?>) =
        Dart.call(activity, method, hashMapOf("data" to hashMapOf(*data)))

    /**
     * Extra pairs come after the defaults, so a repeated key overrides them: dev("C", "net_type"
     * to 2L) ends up with a Long net_type instead of the Int 2.
     */
    private fun dev(sn: String, vararg more: Pair<String, Any?>) =
        hashMapOf("box_sn" to sn, "mac" to "m-$sn", "soft_version" to "1.0", "net_type" to 2, *more)

    private fun store(user: String, vararg devices: Any?) =
        call("fcn_device_store", "user_id" to user, "device" to arrayListOf(*devices))

    @Suppress("UNCHECKED_CAST")
    private fun devices(user: String) =
        ((call("fcn_device_query", "user_id" to user).value as Map<String, Any?>)["data"]
            as Map<String, Any?>)["devices"] as List<Map<String, Any?>>

    @Test
    fun storeKeepsCompleteItemsAndQueryListsThem() {
        // Only A survives: B lacks mac, C's Long net_type is refused and the string is not a map.
        // The store still answers true, and A's own user_id "other" is replaced by u1.
        val stored = store(
            "u1",
            dev("A", "device_name" to "Kitchen", "ap_user_name" to "ap", "ap_passwd" to "pw", "user_id" to "other"),
            dev("B").apply { remove("mac") },
            dev("C", "net_type" to 2L),
            "not a map",
        )
        assertEquals(true, stored.value)
        store("u2", dev("D"))

        val list = devices("u1")
        assertEquals(1, list.size)
        assertEquals(
            mapOf(
                "box_sn" to "A", "user_id" to "u1", "device_name" to "Kitchen", "mac" to "m-A",
                "soft_version" to "1.0", "net_type" to 2, "ap_user_name" to "ap", "ap_passwd" to "pw",
            ),
            list[0],
        )
        store("u1", dev("E"))
        assertNull(devices("u1").first { it["box_sn"] == "E" }["device_name"])
        // An unknown user gets an empty list, not an error.
        assertEquals(emptyList<Any>(), devices("nobody"))
    }

    @Test
    fun storeRejectsMissingUserOrDevices() {
        // Each of these answers code -1: no user_id, a list with no map in it, an empty list, a
        // null payload, and a query without user_id. None of them leaves a row behind.
        assertEquals("-1", call("fcn_device_store", "device" to arrayListOf(dev("A"))).code)
        assertEquals("-1", store("u1", "x", 3).code)
        assertEquals("-1", store("u1").code)
        assertEquals("-1", Dart.call(activity, "fcn_device_store", null).code)
        assertEquals("-1", call("fcn_device_query").code)
        assertEquals(emptyList<Any>(), devices("u1"))
    }

    @Test
    fun storeReportsAFailedWrite() {
        // Dropping the DEVICE table in the "dxe" database makes the next write fail, and the store
        // reports that as -1.
        activity.openOrCreateDatabase("dxe", 0, null).use { it.execSQL("DROP TABLE DEVICE") }
        assertEquals("-1", store("u1", dev("A")).code)
    }

    @Test
    fun deleteRemovesOnlyThatUsersBox() {
        store("u1", dev("A"), dev("B"))
        store("u2", dev("A"))
        assertEquals(true, call("fcn_device_delete", "user_id" to "u1", "box_sn" to "A").value)
        assertEquals(listOf("B"), devices("u1").map { it["box_sn"] })
        assertEquals(listOf("A"), devices("u2").map { it["box_sn"] })
        // A delete missing either key answers -1 and removes nothing, so B stays.
        assertEquals("-1", call("fcn_device_delete", "user_id" to "u1").code)
        assertEquals("-1", call("fcn_device_delete", "box_sn" to "B").code)
        assertEquals(1, devices("u1").size)
    }

    @Test
    fun clearRemovesOnlyThatUsersRows() {
        store("u1", dev("A"), dev("B"))
        store("u2", dev("C"))
        assertEquals(true, call("fcn_device_clear", "user_id" to "u1").value)
        assertEquals(emptyList<Any>(), devices("u1"))
        assertEquals(1, devices("u2").size)
    }
}
