/*
 * Answers a Flutter call with a coarse Wi‑Fi signal level. handle requests location and Wi‑Fi
 * permissions and replies with getSignalStrength when they are granted, or -1 when refused. The
 * level is 0, 1 or 2 derived from RSSI, and -1 means there is no usable connection.
 */
package app.channel

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.net.wifi.SupplicantState
import android.net.wifi.WifiManager
import app.storage.IdCounter
import cn.com.tortevan.dxe.elec_mobile.CustomApplication
import cn.com.tortevan.dxe.elec_mobile.MainActivity
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class WifiStrengthProcessor(
    mainHandler: MainActivity.MessageHandler
) : MethodProcessor(mainHandler, "fcn_wifi_strength") {

    /**
     * Fixed for the lifetime of this processor, so overlapping calls share one pending permission
     * slot.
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
                callback.success(
                    if (granted) {
                        getSignalStrength()
                    } else {
                        -1
                    }
                )
            }
        }
    }

    @SuppressLint("MissingPermission")
    fun getSignalStrength(): Int {
        val cm =
            CustomApplication.appContext().applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val ni = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI) ?: return -1
        if (!ni.isConnected) {
            return -1
        }
        val wifiManager =
            CustomApplication.appContext().applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        val info = wifiManager.connectionInfo ?: return -1

        //wifi信号的连接状态：如果不是连接成功的，直接报错
        if (info.supplicantState != SupplicantState.COMPLETED) {
            return -1
        }
        //没有ip地址，也直接报错
        if (info.ipAddress == 0) {
            return -1
        }
        val rssi = info.rssi
        // Buckets RSSI in dBm: -100 or below gives 0, -99 through -60 gives 1, and above -60 gives
        // 2. For example, -75 gives 1 and -55 gives 2.
        return when {
            rssi <= -100 -> {
                0
            }
            rssi <= -60 -> {
                1
            }
            else -> {
                2
            }
        }
    }

}
