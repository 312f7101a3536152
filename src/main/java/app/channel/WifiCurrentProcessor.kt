/*
 * Answers a Flutter call with the SSID of the Wi‑Fi network the device is on. handle requests
 * location and Wi‑Fi permissions and replies with getCurrentSsid when they are granted, or null
 * when refused.
 */
package app.channel

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.wifi.SupplicantState
import android.net.wifi.WifiManager
import android.text.TextUtils
import app.storage.IdCounter
import cn.com.tortevan.dxe.elec_mobile.CustomApplication
import cn.com.tortevan.dxe.elec_mobile.MainActivity
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/**
 * 处理与wifi有关的逻辑：连接状态，查看当前连接的SSID等
 */
class WifiCurrentProcessor(
    mainHandler: MainActivity.MessageHandler
) : MethodProcessor(mainHandler, "fcn_wifi_current") {

    /**
     * Fixed for the lifetime of this processor; it keys the permission callback in
     * MethodProcessor.
     */
    private val requestCode = IdCounter.INSTANCE.next()

    override fun handle(call: MethodCall, result: MethodChannel.Result) {
        process(result) { callback ->
            requestPermissions(
                requestCode,
                arrayOf(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.CHANGE_WIFI_STATE,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                )
            ) { granted ->
                val ssid = if (granted) {
                    getCurrentSsid()
                } else {
                    null
                }
                callback.success(ssid)
            }
        }
    }

    @SuppressLint("MissingPermission")
    fun getCurrentSsid(): String? {
        val locationManager =
            CustomApplication.appContext().applicationContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        //是否开启了GPS定位
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            return null
        }
        val connectManager =
            CustomApplication.appContext().applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val info = connectManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
        if (info?.isConnected != true) {
            return null
        }
        val wifiManager =
            CustomApplication.appContext().applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        val wifiInfo = wifiManager.connectionInfo ?: return null
        //如果不是连接上wifi的状态直接失败
        if (wifiInfo.supplicantState != SupplicantState.COMPLETED) {
            return null
        }
        //没有ip的时候失败
        if (wifiInfo.ipAddress == 0) {
            return null
        }
        val substring = wifiInfo.ssid
        // An empty or null SSID is returned unchanged.
        if (TextUtils.isEmpty(substring)) {
            return substring
        }
        // Surrounding quotes are stripped, so "Home" in quotes gives Home; an SSID of just two
        // quotes, or a single quote character, gives an empty string. Unquoted names come back as
        // they are.
        return if (substring[0] == '"' && substring[substring.length - 1] == '"') {
            if (substring.length > 2) {
                substring.substring(1, substring.length - 1)
            } else {
                ""
            }
        } else {
            substring
        }
    }

}
