/*
 * Handles a Flutter call that joins a Wi‑Fi network. handle validates the "data" map, asks for
 * location and Wi‑Fi permissions through MethodProcessor, and on grant runs connectWifi, replying
 * with its Boolean. connectWifi either builds and adds a fresh WifiConfiguration for the SSID,
 * replacing a single saved entry of the same name, or enables the entry already saved. A refused
 * permission replies false without touching Wi‑Fi.
 */
package app.channel

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import android.text.TextUtils
import app.storage.IdCounter
import cn.com.tortevan.dxe.elec_mobile.CustomApplication
import cn.com.tortevan.dxe.elec_mobile.MainActivity
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class WifiConnectProcessor(
    mainHandler: MainActivity.MessageHandler
) : MethodProcessor(mainHandler, "fcn_wifi_connect") {
    /**
     * Taken once per processor and reused for every call, so a call made while an earlier
     * permission request for this processor is still pending is dropped by requestPermissions.
     */
    private val requestCode = IdCounter.INSTANCE.next()
    override fun handle(call: MethodCall, result: MethodChannel.Result) {
        // A missing data map, ssid or capabilities ends the call with error code "-1" before any
        // permission is asked; pwd may be absent and isConfigured defaults to false.
        val param = call.argument<Map<String, Any?>>("data") ?: run {
            result.error("-1", "参数不合法", null)
            return
        }
        val ssid = param["ssid"] as? String ?: run {
            result.error("-1", "ssid 不合法", null)
            return
        }
        val pwd = param["pwd"] as? String
        val capabilities = param["capabilities"] as? String ?: run {
            result.error("-1", "加密方式不合法", null)
            return
        }
        val isConfigured = param["isConfigured"] as? Boolean ?: false
        process(result) { callback ->
            requestPermissions(
                requestCode,
                arrayOf(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.CHANGE_WIFI_STATE,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                )
            ) { granted ->
                val connected = if (granted) {
                    connectWifi(
                        ssid,
                        pwd,
                        capabilities,
                        isConfigured
                    )
                } else {
                    false
                }
                // true only means enableNetwork was called for some entry, not that the link came
                // up.
                callback.success(connected)
            }
        }
    }

    /**
     * 连接wifi
     */
    @SuppressLint("MissingPermission")
    fun connectWifi(
        ssid: String,
        pwd: String?,
        capabilities: String,
        isConfigured: Boolean
    ): Boolean {
        val wifiManager =
            CustomApplication.appContext().applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        // A new entry is built only when isConfigured is false and a password was given; for
        // example, isConfigured=true or pwd=null falls through to enabling the saved entry.
        if (!isConfigured && pwd != null) {
            val wifiConfig = WifiConfiguration()

            wifiConfig.allowedAuthAlgorithms.clear()
            wifiConfig.allowedGroupCiphers.clear()
            wifiConfig.allowedKeyManagement.clear()
            wifiConfig.allowedPairwiseCiphers.clear()
            wifiConfig.allowedProtocols.clear()
            // WifiConfiguration keeps SSIDs wrapped in double quotes, so MyNet is stored as
            // "MyNet", and saved entries are matched in that same quoted form.
            wifiConfig.SSID = "\"$ssid\""

            // singleOrNull yields null both when there is no match and when there are several, so
            // with two saved entries of the same name none is removed.
            val tempConfig = wifiManager.configuredNetworks.singleOrNull { it.SSID == "\"$ssid\"" }
            // The old entry is removed before the new one is added.
            if (tempConfig != null) {
                wifiManager.removeNetwork(tempConfig.networkId)
            }
            // Copies the highest priority among saved networks; for example, priorities 3 and 7
            // give 7. If the list is null or empty, or the call throws, 1000 is used.
            val priority = try {
                wifiManager.configuredNetworks?.maxByOrNull { it.priority }?.priority
            } catch (t: Throwable) {
                null
            } ?: 1000
            wifiConfig.priority = priority
            // An empty password yields an open network whatever capabilities says.
            if (TextUtils.isEmpty(pwd)) {
                wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE)
            } else {
                when {
                    // Matched by substring. Capabilities containing neither WEP nor PSK leave key
                    // management empty.
                    capabilities.contains("WEP") -> {
                        wifiConfig.hiddenSSID = true
                        wifiConfig.wepKeys[0] = "\"$pwd\""
                        wifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN)
                        wifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED)
                        wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE)
                        wifiConfig.wepTxKeyIndex = 0
                    }
                    capabilities.contains("PSK") -> {
                        // TKIP and CCMP are both allowed as group and pairwise ciphers alongside
                        // WPA_PSK key management.
                        wifiConfig.preSharedKey = "\"$pwd\""
                        wifiConfig.hiddenSSID = true
                        wifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN)
                        wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP)
                        wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK)
                        wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP)
                        wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP)
                        wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP)
                        wifiConfig.status = WifiConfiguration.Status.ENABLED
                    }
                }
            }
            val netId = wifiManager.addNetwork(wifiConfig)
            wifiManager.saveConfiguration()
            // If addNetwork returns -1 the old entry is already removed, so nothing is enabled
            // and false is reported.
            if (netId == -1) return false
            wifiManager.enableNetwork(netId, true)
            return true
        } else {
            // Uses the same single-match rule, so no saved entry or duplicate entries give false.
            val wifiConfiguration = wifiManager.configuredNetworks.singleOrNull { it.SSID == "\"$ssid\"" }
            return if (wifiConfiguration != null) {
                wifiManager.enableNetwork(wifiConfiguration.networkId, true)
                true
            } else {
                false
            }
        }
    }
}
