/*
 * Handles a Flutter call that tries to make sure Wi-Fi is on. It asks for location permission,
 * then checks WifiManager, then asks for CHANGE_WIFI_STATE before calling setWifiEnabled(true).
 * Only a radio that is already enabled yields true. Every other path reports false, including the
 * one that has just asked the radio to switch on.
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

class WifiEnsureOpenHandler(
    mainHandler: MainActivity.MessageHandler
) : MethodProcessor(mainHandler, "fcn_wifi_ensure_open", null) {

    /**
     * The request codes are fixed for each handler instance and shared by all of its calls.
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
                    val wifiManager =
                        CustomApplication.instance.applicationContext.getSystemService(
                            Context.WIFI_SERVICE
                        ) as WifiManager
                    if (wifiManager.isWifiEnabled) {
                        callback.success(true)
                    } else {
                        requestPermissions(
                            wifiRequestCode,
                            arrayOf(Manifest.permission.CHANGE_WIFI_STATE)
                        ) { granted ->
                            if (granted) {
                                // The return value of setWifiEnabled is ignored, so the answer
                                // below does not depend on it.
                                wifiManager.setWifiEnabled(true)
                            }
                            callback.success(false)
                        }
                    }
                } else {
                    // A denied location permission ends the call with false before WifiManager is
                    // read.
                    callback.success(false)
                }
            }
        }
    }
}
