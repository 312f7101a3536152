/*
 * Stores the Application in a lateinit companion field during onCreate, so appContext() works from
 * then on and throws if called earlier.
 */
package cn.com.tortevan.dxe.elec_mobile

import android.app.Application
import android.content.Context

/**
 * 应用实例，供无 Context 的组件取得全局 Context
 */
class CustomApplication: Application() {

    companion object {
        lateinit var instance: CustomApplication

        fun appContext(): Context = instance.applicationContext
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
    }
}
