/*
 * Serves a Flutter query for nearby Wi-Fi networks. A call first requests location permission,
 * then checks the GPS provider. If GPS is off, a dialog lets the user either refuse, which returns
 * an error, or open the location settings screen, after which scanning runs. collectScanResults
 * answers with a map whose "data" entry lists one map per distinct non-blank SSID, holding
 * connection, configuration and password flags.
 */
package app.channel

import android.Manifest
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.net.wifi.SupplicantState
import android.net.wifi.WifiManager
import android.text.TextUtils
import app.channel2.DeferredResult
import app.storage.IdCounter
import app.storage.MapUtilsKt.buildHashMap
import cn.com.tortevan.dxe.elec_mobile.CustomApplication
import cn.com.tortevan.dxe.elec_mobile.MainActivity
import com.bigkoo.alertview.AlertView
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class WifiQueryHandler(
    mainHandler: MainActivity.MessageHandler
) : MethodProcessor(mainHandler, "fcn_wifi_query") {

    /**
     * locationRequestCode tags the permission request, while wifiRequestCode tags the request for
     * the settings-screen activity rather than a permission.
     */
    private val locationRequestCode = IdCounter.INSTANCE.next()
    private val wifiRequestCode = IdCounter.INSTANCE.next()

    /**
     * Returns null when there is no connection info or the supplicant has not reached COMPLETED.
     * Otherwise it returns the SSID with one pair of surrounding quotes removed: "\"Home\""
     * becomes Home, and a value made only of quotes, such as "\"\"", becomes an empty string.
     */
    fun getCurrentSsid(wifiManager: WifiManager): String? {
        val info = wifiManager.connectionInfo ?: return null
        if (info.supplicantState != SupplicantState.COMPLETED) { //未连接
            return null
        }
        var ssid = info.ssid
        if (!TextUtils.isEmpty(ssid)) {
            val first = ssid.first()
            val last = ssid.last()
            if (first == '"' && last == '"') { //去除多余的引号
                ssid =
                    if (ssid.length > 2) ssid.substring(1, ssid.length - 1)
                    else ""
            }
        }
        return ssid
    }

    //搜索结果
    fun collectScanResults(callback: DeferredResult) {
        val wifiManager =
            CustomApplication.instance.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        // A scan that throws falls back to an empty list instead of failing the call.
        val searchedResults = kotlin.runCatching {
            wifiManager.startScan()
            wifiManager.scanResults
        }.getOrNull() ?: emptyList()
        // This list may be null; the lookup below uses a safe call, so a null list leaves
        // isConfigured false.
        val configuredNetworks = wifiManager.configuredNetworks
        val currentSsid = getCurrentSsid(wifiManager)
        val seenNames = HashSet<String?>()
        callback.success(buildHashMap { map ->
            map["data"] = searchedResults.mapNotNull {
                // Null or blank SSIDs are dropped, and a name that was already seen keeps only its
                // first scan entry, so several access points sharing one SSID give one row.
                if (!it.SSID.isNullOrBlank() && !seenNames.contains(it.SSID)) {
                    seenNames.add(it.SSID)
                    // Configured entries hold the SSID in double quotes, so the scan name is
                    // wrapped before the comparison. If more than one entry matches, singleOrNull
                    // returns null and the network counts as not configured.
                    val isConfigured = configuredNetworks?.singleOrNull { wifi ->
                        wifi.SSID == "\"${it.SSID}\""
                    } != null
                    buildHashMap { params ->
                        params["ssid"] = it.SSID
                        // The comparison is with the unquoted name from getCurrentSsid; a null
                        // current SSID never matches, because the SSID here is non-blank.
                        params["isConnected"] = it.SSID == currentSsid
                        val capabilities = (it.capabilities ?: "")
                        params["capabilities"] = capabilities
                        params["isConfigured"] = isConfigured
                        // For example, "[WPA2-PSK-CCMP][ESS]" sets hasPwd to true, while "[ESS]"
                        // or an empty string gives false.
                        params["hasPwd"] = if (TextUtils.isEmpty(capabilities)) {
                            false
                        } else {
                            capabilities.contains("WPA-PSK")
                                    || capabilities.contains("WPA2-PSK")
                                    || capabilities.contains("WPA-EAP")
                                    || capabilities.contains("WEP")
                        }
                    }
                } else null
            }
        })
    }

    private fun requestLocationPermission(callback: DeferredResult) {
        requestPermissions(
            locationRequestCode,
            arrayOf(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
            )
        ) { granted ->
            if (granted) {
                // The activity reference may already be cleared; then locationManager is null and
                // the call answers success(null).
                val activity = mainHandler.getActivityRef().get()
                val locationManager = activity?.getSystemService(
                    Context.LOCATION_SERVICE
                ) as? LocationManager
                if (locationManager != null) {
                    if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                        val builder = AlertView.Builder()
                        builder.setContext(activity)
                        builder.setStyle(AlertView.Style.Alert) //设置弹出框类型
                        builder.setTitle("读取定位信息")
                        builder.setMessage("示例客户端”需要读取定位信息后，获取手机的WIFI列表，可更快捷连接设备。您也可以在手机“设置”“权限管理”中配置权限。")
                        builder.setCancelText("禁止")
                        builder.setOthers(arrayOf("允许"))//选择项，不需要直接null
                        builder.setDestructive(null)
                        // An index of -1 ends the call with the no-permission error. Any other
                        // index opens location settings, and the completion lambda collects scan
                        // results without checking the provider again.
                        builder.setOnItemClickListener { _, which ->
                            if (which == -1) {
                                callback.error("-1", "无权限", null)
                            } else {
                                requestActivity(
                                    wifiRequestCode,
                                    Intent("android.settings.LOCATION_SOURCE_SETTINGS")
                                ) {
                                    collectScanResults(callback)
                                }
                            }
                        }
                        builder.build().show()
                    } else {
                        collectScanResults(callback)
                    }
                } else {
                    callback.success(null)
                }
            } else {
                callback.error("-1", "无权限", null)
            }
        }
    }

    /**
     * The call's arguments are not read; every call goes straight into the location permission
     * flow.
     */
    override fun handle(call: MethodCall, result: MethodChannel.Result) {
        process(
            result
        ) { callback ->
            requestLocationPermission(callback)
        }
    }
}
