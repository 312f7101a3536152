/*
 * Robolectric tests for the Wi-Fi methods called from Dart, run against shadowed WifiManager,
 * ConnectivityManager and LocationManager services. The helpers set up platform state: connect
 * fakes a joined network, save adds a configured network, and gps toggles the location provider.
 * refused launches without granting permissions and denies the request, so each method's reply to
 * a denial can be checked. Most tests call a method on a launched MainActivity and assert the
 * reply value or the error code "-1".
 */
package app.channel

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.SupplicantState
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import android.os.Looper
import cn.com.tortevan.dxe.elec_mobile.Dart
import cn.com.tortevan.dxe.elec_mobile.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowScanResult
import org.robolectric.shadows.ShadowWifiInfo
import org.robolectric.shadows.ShadowWifiManager
import java.net.InetAddress

@RunWith(RobolectricTestRunner::class)
class WifiTest {

    private val app = RuntimeEnvironment.getApplication()
    private val wifi = app.getSystemService(Context.WIFI_SERVICE) as WifiManager

    /**
     * Granting all permissions before launch lets the methods run with no permission prompt;
     * refused is the counterpart without the grant.
     */
    private fun start(): MainActivity { Dart.grantAll(); return Dart.launch().get() }

    private fun gps(on: Boolean) =
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, on)

    /**
     * Sets two separate sources: the connectivity state of the Wi-Fi network, and the connection
     * info with SSID and signal. With wifiUp false the SSID and RSSI are still set, and only the
     * network is marked DISCONNECTED.
     */
    private fun connect(ssid: String, rssi: Int = -50, wifiUp: Boolean = true) {
        val state = if (wifiUp) NetworkInfo.State.CONNECTED else NetworkInfo.State.DISCONNECTED
        shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setNetworkInfo(
            ConnectivityManager.TYPE_WIFI,
            ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.valueOf(state.name), ConnectivityManager.TYPE_WIFI, 0, true, state))
        val info = ShadowWifiInfo.newInstance()
        shadowOf(info).apply {
            setSSID(ssid); setRssi(rssi); setSupplicantState(SupplicantState.COMPLETED)
            setInetAddress(InetAddress.getLoopbackAddress())
        }
        shadowOf(wifi).setConnectionInfo(info)
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * The SSID is stored exactly as given, so callers pass it already wrapped in double quotes,
     * the same form that config matches.
     */
    private fun save(ssid: String) = wifi.addNetwork(WifiConfiguration().apply { SSID = ssid })

    private fun ssids() = wifi.configuredNetworks.map { it.SSID }.toSet()

    /**
     * Denies every permission of the latest request, with one DENIED entry per requested
     * permission.
     */
    private fun deny(a: Activity) {
        val req = shadowOf(a).lastRequestedPermission
        a.onRequestPermissionsResult(req.requestCode, req.requestedPermissions,
            IntArray(req.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
    }

    private fun refused(method: String, args: Any? = null): Dart.Reply {
        val a = Dart.launch().get()
        val r = Dart.call(a, method, args, waitMs = 100)
        deny(a)
        Dart.settle { r.answered }
        return r
    }

    @Test
    fun wifiEnabled() {
        val a = start()
        assertEquals(true, Dart.call(a, "fcn_wifi_enabled").value)
        wifi.isWifiEnabled = false
        // With Wi-Fi off, the method switches it back on and still answers true.
        assertEquals(true, Dart.call(a, "fcn_wifi_enabled").value)
        assertTrue(wifi.isWifiEnabled)
    }

    /** A platform that turns Wi-Fi off but refuses to switch it on, answering false. */
    @Implements(WifiManager::class)
    class RefusingWifiManager : ShadowWifiManager() {
        /**
         * Switching on answers false and changes nothing, because !true short-circuits. Switching
         * off answers true and delegates to the shadow.
         */
        @Implementation
        override fun setWifiEnabled(wifiEnabled: Boolean) = !wifiEnabled && super.setWifiEnabled(false)
    }

    @Test
    @Config(shadows = [RefusingWifiManager::class])
    fun wifiEnabledSwitchRefused() {
        val a = start()
        wifi.isWifiEnabled = false
        // When the platform refuses to switch on, the reply is false and Wi-Fi stays off.
        assertEquals(false, Dart.call(a, "fcn_wifi_enabled").value)
        assertFalse(wifi.isWifiEnabled)
    }

    @Test
    fun wifiEnabledRefused() = assertEquals(false, refused("fcn_wifi_enabled").value)

    @Test
    fun ensureOpen() {
        val a = start()
        assertEquals(true, Dart.call(a, "fcn_wifi_ensure_open").value)
        wifi.isWifiEnabled = false
        // Unlike fcn_wifi_enabled, this answers false when Wi-Fi was off, though it still switches
        // it on.
        assertEquals(false, Dart.call(a, "fcn_wifi_ensure_open").value)
        assertTrue(wifi.isWifiEnabled)
    }

    /**
     * Keys the reply's data list by SSID. associateBy keeps the last entry of any repeated SSID.
     */
    @Suppress("UNCHECKED_CAST")
    private fun scanList(r: Dart.Reply) =
        ((r.value as Map<String, Any?>)["data"] as List<Map<String, Any?>>).associateBy { it["ssid"] }

    @Test
    fun query() {
        gps(true)
        connect("Home")
        save("\"Office\"")
        shadowOf(wifi).setScanResults(listOf(
            ShadowScanResult.newInstance("Home", "b1", "[WPA2-PSK-CCMP][ESS]", -40, 2412),
            ShadowScanResult.newInstance("Home", "b2", "[ESS]", -70, 2412),
            ShadowScanResult.newInstance("Office", "b3", "[WEP][ESS]", -60, 2412),
            ShadowScanResult.newInstance("Cafe", "b4", "[ESS]", -60, 2412),
            ShadowScanResult.newInstance("", "b5", "[ESS]", -60, 2412)))
        // The empty SSID of b5 must be dropped. Home is the connected network, carries b1's WPA2
        // capabilities and is unconfigured, since only Office was saved. Office is configured and
        // its WEP counts as a password. Open Cafe has all three flags false.
        val list = scanList(Dart.call(start(), "fcn_wifi_query"))
        assertEquals(setOf("Home", "Office", "Cafe"), list.keys)
        assertEquals(mapOf("ssid" to "Home", "capabilities" to "[WPA2-PSK-CCMP][ESS]", "isConnected" to true,
            "isConfigured" to false, "hasPwd" to true), list["Home"])
        assertEquals(listOf(false, true, true), listOf("isConnected", "isConfigured", "hasPwd").map { list["Office"]!![it] })
        assertEquals(listOf(false, false, false), listOf("isConnected", "isConfigured", "hasPwd").map { list["Cafe"]!![it] })
    }

    @Test
    fun queryGpsOff() {
        gps(false)
        shadowOf(wifi).setScanResults(listOf(ShadowScanResult.newInstance("Cafe", "b4", "[ESS]", -60, 2412)))
        val a = start()
        // Both the negative button and the back key cancel the location prompt, and each answers
        // code "-1".
        for (dismiss in listOf<(AlertDialog) -> Unit>({ it.getButton(AlertDialog.BUTTON_NEGATIVE).performClick() }, { it.onBackPressed() })) {
            val cancelled = Dart.call(a, "fcn_wifi_query", waitMs = 100)
            dismiss(ShadowAlertDialog.getLatestAlertDialog())
            Dart.settle { cancelled.answered }
            assertEquals("-1", cancelled.code)
        }

        val r = Dart.call(a, "fcn_wifi_query", waitMs = 100)
        // The positive button opens location settings for a result, and the reply waits for it.
        // GPS is still off when the result returns, yet the scan list comes back.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        val started = shadowOf(a).nextStartedActivityForResult
        assertEquals("android.settings.LOCATION_SOURCE_SETTINGS", started.intent.action)
        assertFalse(r.answered)
        shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, null)
        Dart.settle { r.answered }
        assertEquals(setOf("Cafe"), scanList(r).keys)
    }

    @Test
    fun queryRefused() = assertEquals("-1", refused("fcn_wifi_query").code)

    /**
     * Builds the argument map the connect method reads, with every field under "data".
     */
    private fun net(ssid: String, pwd: String?, caps: String?, configured: Boolean? = null) =
        hashMapOf("data" to hashMapOf("ssid" to ssid, "pwd" to pwd, "capabilities" to caps, "isConfigured" to configured))

    private fun config(ssid: String) = wifi.configuredNetworks.single { it.SSID == "\"$ssid\"" }

    @Test
    fun connectArgs() {
        val a = start()
        // No arguments, a missing ssid and null capabilities each answer "-1", and none of them
        // saves a network.
        assertEquals("-1", Dart.call(a, "fcn_wifi_connect").code)
        assertEquals("-1", Dart.call(a, "fcn_wifi_connect", hashMapOf("data" to hashMapOf("pwd" to "x", "capabilities" to "[ESS]"))).code)
        assertEquals("-1", Dart.call(a, "fcn_wifi_connect", net("Cafe", "x", null)).code)
        assertTrue(wifi.configuredNetworks.isEmpty())
    }

    @Test
    fun connectBuildsConfig() {
        val a = start()
        save("\"Wep\"")
        assertEquals(true, Dart.call(a, "fcn_wifi_connect", net("Wep", "abc", "[WEP][ESS]")).value)
        assertEquals(true, Dart.call(a, "fcn_wifi_connect", net("Open", "", "[ESS]")).value)
        assertEquals(true, Dart.call(a, "fcn_wifi_connect", net("Psk", "secret", "[WPA2-PSK-CCMP][ESS]")).value)

        val open = config("Open")
        assertTrue(open.allowedKeyManagement[WifiConfiguration.KeyMgmt.NONE])
        assertNull(open.preSharedKey)
        // single requires exactly one "Wep" entry, so connecting to an already saved SSID must not
        // add a second one.
        val wep = config("Wep")
        assertEquals("\"abc\"", wep.wepKeys[0])
        assertEquals(0, wep.wepTxKeyIndex)
        assertTrue(wep.allowedKeyManagement[WifiConfiguration.KeyMgmt.NONE])
        assertTrue(wep.allowedAuthAlgorithms[WifiConfiguration.AuthAlgorithm.SHARED])
        val psk = config("Psk")
        assertEquals("\"secret\"", psk.preSharedKey)
        assertTrue(psk.allowedKeyManagement[WifiConfiguration.KeyMgmt.WPA_PSK])
        // Psk, the most recent connect, is the last network enabled.
        assertEquals(psk.networkId, shadowOf(wifi).lastEnabledNetwork.first)
    }

    @Test
    fun connectSaved() {
        val a = start()
        val id = save("\"Office\"")
        // With isConfigured true, the saved network is enabled by its existing id, with true as
        // the second value recorded for enableNetwork.
        assertEquals(true, Dart.call(a, "fcn_wifi_connect", net("Office", null, "[ESS]", true)).value)
        assertEquals(android.util.Pair(id, true), shadowOf(wifi).lastEnabledNetwork)
        // Cafe is not saved, so isConfigured true answers false, and so does a null password
        // without isConfigured. Neither call adds a network.
        assertEquals(false, Dart.call(a, "fcn_wifi_connect", net("Cafe", "pw", "[ESS]", true)).value)
        assertEquals(false, Dart.call(a, "fcn_wifi_connect", net("Cafe", null, "[ESS]")).value)
        assertEquals(setOf("\"Office\""), ssids())
    }

    @Test
    fun connectRefused() {
        assertEquals(false, refused("fcn_wifi_connect", net("Open", "", "[ESS]")).value)
        assertTrue(wifi.configuredNetworks.isEmpty())
    }

    @Test
    fun current() {
        val a = start()
        gps(true)
        connect("Home")
        // The SSID is answered only with GPS on and the Wi-Fi network connected; if either is
        // missing, the answer is null.
        assertEquals("Home", Dart.call(a, "fcn_wifi_current").value)
        gps(false)
        assertNull(Dart.call(a, "fcn_wifi_current").value)
        gps(true)
        connect("Home", wifiUp = false)
        assertNull(Dart.call(a, "fcn_wifi_current").value)
    }

    @Test
    fun strength() {
        val a = start()
        // These are the boundaries of the level mapping: -100 gives 0, -99 up to -60 give 1, and
        // -59 gives 2.
        for ((rssi, level) in listOf(-100 to 0, -99 to 1, -60 to 1, -59 to 2)) {
            connect("Home", rssi)
            assertEquals("rssi $rssi", level, Dart.call(a, "fcn_wifi_strength").value)
        }
        connect("Home", -50, wifiUp = false)
        // A disconnected Wi-Fi network answers -1 whatever its RSSI.
        assertEquals(-1, Dart.call(a, "fcn_wifi_strength").value)
    }

    @Test
    fun strengthRefused() = assertEquals(-1, refused("fcn_wifi_strength").value)

    @Test
    fun tbokiNetworksRemoved() {
        // ShadowWifiManager numbers a new network by the count, so only the newest may be removed
        save("\"Home\"")
        save("\"TBOKI-1\"")
        // Launching removes the saved TBOKI-1 network and keeps Home.
        val c = Dart.launch()
        assertEquals(setOf("\"Home\""), ssids())

        save("\"TBOKI-2\"")
        val close = Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)
        // A close-system-dialogs broadcast with reason recentapps leaves TBOKI-2 in place. The
        // same intent with reason homekey replaces the extra and removes it.
        app.sendBroadcast(close.putExtra("reason", "recentapps"))
        idle()
        assertEquals(setOf("\"Home\"", "\"TBOKI-2\""), ssids())
        app.sendBroadcast(close.putExtra("reason", "homekey"))
        idle()
        assertEquals(setOf("\"Home\""), ssids())

        save("\"TBOKI-3\"")
        // Pausing, stopping and destroying the activity removes TBOKI-3 too.
        c.pause().stop().destroy()
        assertEquals(setOf("\"Home\""), ssids())
    }
}
