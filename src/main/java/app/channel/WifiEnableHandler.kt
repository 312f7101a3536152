/*
 * Answers a Flutter method call with a boolean about the Wi-Fi radio. It first asks for fine and
 * coarse location permission, and only after that grant does it read WifiManager, reporting true
 * if Wi-Fi is already on. Otherwise it asks for CHANGE_WIFI_STATE and, when that is granted, tries
 * to switch Wi-Fi on and reports the result of that attempt. Each path through the nested
 * permission callbacks ends in one callback.success call.
 */
package app.channel

import android.Manifest
import android.content.Context
import android.net.wifi.WifiManager
import app.storage.IdCounter
import cn.com.tortevan.dxe.elec_mobile.CustomApplication
import cn.com.tortevan.dxe.elec_mobile.MainActivity
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class WifiEnableHandler(
    mainHandler: MainActivity.MessageHandler
) : MethodProcessor(mainHandler, "fcn_wifi_enabled", null) {

    /**
     * Both request codes are drawn once, when the handler is built, and every call it handles
     * reuses them.
     */
    private val locationRequestCode = IdCounter.INSTANCE.next()
    private val wifiRequestCode = IdCounter.INSTANCE.next()

    override fun handle(call: MethodCall, result: MethodChannel.Result) {
        process(
            result,
            null
        ) { callback ->
            requestPermissions(
                locationRequestCode,
                arrayOf(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                )
            ) { granted ->
                if (granted) {
                    // Looked up through the application context rather than through an activity.
                    val wifiManager =
                        CustomApplication.instance.applicationContext.getSystemService(
                            Context.WIFI_SERVICE
                        ) as WifiManager
                    if (wifiManager.isWifiEnabled) {
                        callback.success(true)
                    } else {
                        // Reached only when Wi-Fi is off; a second permission request, under its
                        // own code, gates the attempt to switch it on.
                        requestPermissions(
                            wifiRequestCode,
                            arrayOf(Manifest.permission.CHANGE_WIFI_STATE)
                        ) { granted ->
                            if (granted) {
                                // setWifiEnabled's own answer is reported; a throw counts as
                                // false.
                                val succeed =
                                    kotlin.runCatching { wifiManager.setWifiEnabled(true) }.getOrDefault(false)
                                callback.success(succeed)
                            } else {
                                callback.success(false)
                            }
                        }
                    }
                } else {
                    // A location denial answers false without reading WifiManager.
                    callback.success(false)
                }
            }
        }
    }
}
