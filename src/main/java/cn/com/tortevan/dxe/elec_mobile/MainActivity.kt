/*
 * Hosts the Flutter UI and serves as the Android side of its method channels.
 * configureFlutterEngine registers handlers, and each one receives some of the following: the
 * activity, the shared preferences, the database session, the thread pool or messageHandler. A
 * handler that needs a permission prompt or another activity posts a message to messageHandler.
 * dispatchMessage then issues the request and files the reply Handler under its request code.
 * Later, onRequestPermissionsResult or onActivityResult posts the outcome back to that Handler.
 * Saved Wi-Fi networks whose SSID starts with the checked prefix are removed on create, on destroy
 * and when the Home key closes system dialogs.
 */
package cn.com.tortevan.dxe.elec_mobile

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.net.wifi.WifiManager
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.Log
import android.util.SparseArray
import androidx.core.app.ActivityCompat
import app.channel.DeleteCacheHandler
import app.channel.GetCacheFileHandler
import app.channel.ImeiHandler
import app.channel.ShowSysOptionHandler
import app.channel.ShowSysTelHandler
import app.channel.SelectPhotoHandler
import app.channel.SelectVideoHandler
import app.channel.SysVersionHandler
import app.channel.ToastHandler
import app.channel.UpgradeHandler
import app.channel.VersionHandler
import app.channel.WifiConnectProcessor
import app.channel.WifiCurrentProcessor
import app.channel.WifiEnableHandler
import app.channel.WifiEnsureOpenHandler
import app.channel.WifiQueryHandler
import app.channel.WifiStrengthProcessor
import app.channel.WritePermissionHandler
import app.channel2.MethodChannelPlugin
import app.device.method.DeviceClearHandler
import app.device.method.DeviceDeleteHandler
import app.device.method.DeviceQueryHandler
import app.device.method.DeviceStoreHandler
import app.device.method.DeviceUpgradeClearHandler
import app.device.method.DeviceUpgradeCreateHandler
import app.device.method.DeviceUpgradeQueryHandler
import app.device.method.MaterialDeleteHandler
import app.device.method.MaterialInsertHandler
import app.device.method.MaterialOrderHandler
import app.device.method.MaterialSelectHandler
import app.device.method.MaterialUpdateHandler
import app.device.method.ScheduleCheckExpiredHandler
import app.device.method.ScheduleClearHandler
import app.device.method.ScheduleCreateHandler
import app.device.method.ScheduleDeleteHandler
import app.device.method.ScheduleSelectPageHandler
import app.device.method.ScheduleSelectProcessor
import app.device.method.ScheduleUpdateHandler
import app.device.method.UpgradeDownloadHandler
import app.device.method.UpgradeUpdateHandler
import app.scan.PermissionRequester
import app.storage.DatabaseHelper
import com.esafirm.imagepicker.features.ImagePickerComponentHolder
import db.DaoMaster
import db.DaoSession
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugins.GeneratedPluginRegistrant
import java.lang.ref.WeakReference
import java.util.concurrent.Executors
import local.storage.handlers.LocalStorageDeleteHandler
import local.storage.handlers.LocalStorageInsertIntHandler
import local.storage.handlers.LocalStorageInsertStringHandler
import local.storage.handlers.LocalStorageSelectIntHandler
import local.storage.handlers.LocalStorageSelectStringHandler
import app.storage.FileStore

class MainActivity: FlutterActivity() {

    /**
     * Forwards each message to MainActivity.dispatchMessage. The no-argument Handler constructor
     * binds to the Looper of the constructing thread, and the activity builds this in a field
     * initializer, so messages are handled on the main thread. The activity is held weakly so that
     * queued messages do not keep a destroyed activity alive.
     */
    class MessageHandler constructor(activity: MainActivity): Handler() {

        /**
         * Activity 弱引用
         */
        private val activityRef : WeakReference<MainActivity> = WeakReference(activity)

        /**
         * 获取 Activity 弱引用
         *
         * @return Activity 弱引用
         * */
        fun getActivityRef() : WeakReference<MainActivity> {
            return activityRef
        }

        /**
         * 处理消息
         * @param msg 消息实例
         * */
        override fun handleMessage(msg: Message) {
            // Once the activity has been collected, the message is dropped without any reply.
            val activity = activityRef.get() ?: return
            activity.dispatchMessage(msg)
        }

    }

    /**
     * BroadcastReceiver 子类，用于接收 Home 键特殊处理
     */
    class HomeKeyReceiver: BroadcastReceiver() {

        /**
         * 原因关键字
         */
        private val reasonKey = "reason"

        /**
         * Home 键广播对应的值
         */
        private val homeKeyValue = "homekey"

        /**
         * 接收广播
         *
         * @param context 上下文环境
         * @param intent 当前需要接收的 Intent 实例
         * */
        override fun onReceive(context: Context?, intent: Intent?) {

            context ?: return

            val action = intent?.action ?: return
            if(intent != null) {
                when(action) {
                    Intent.ACTION_CLOSE_SYSTEM_DIALOGS -> {
                        // The system attaches a reason extra to ACTION_CLOSE_SYSTEM_DIALOGS. Only
                        // the "homekey" value triggers the Wi-Fi cleanup; any other reason,
                        // including a missing extra (null), is only logged.
                        val reason = intent.getStringExtra(reasonKey)
                        if(reason == homeKeyValue) {
                            Log.v("DevLog", "按下了 home 键")
                            // The outer runCatching swallows any failure of the whole cleanup,
                            // such as a missing permission or a null network list, so the
                            // broadcast cannot crash the app. The inner runCatching per
                            // configuration lets the loop carry on past a network that fails to
                            // remove.
                            kotlin.runCatching {
                                val wifiManager = CustomApplication.instance.getApplicationContext().getSystemService(Context.WIFI_SERVICE) as WifiManager
                                wifiManager.configuredNetworks.forEach { configuration ->
                                    kotlin.runCatching {
                                        // return@forEach skips only a configuration that has no
                                        // SSID. Configured SSIDs are stored wrapped in double
                                        // quotes, which is why the prefix test starts with a quote
                                        // character.
                                        val ssid = configuration.SSID ?: return@forEach
                                        if(ssid.startsWith("\"TBOKI-")) {
                                            // 名字以 "TBOKI-" 开头的网络需要删除
                                            wifiManager.removeNetwork(configuration.networkId)
                                        }
                                    }
                                }

                                // Persists all removals once, after the loop has finished.
                                wifiManager.saveConfiguration()
                            }

                        } else {
                            Log.v("DevLog", "其他原因: $reason")
                        }
                    }
                }
            }
        }
    }



    /**
     * 本地持久化存储工具实例
     */
    private lateinit var preferences: SharedPreferences

    /**
     * 数据库映射
     */
    private lateinit var openHelper: DatabaseHelper
    /**
     * Built in onCreate from openHelper's writable database. The session is shared by the
     * schedule, material, device and upgrade handlers registered in configureFlutterEngine.
     */
    private lateinit var daoMaster: DaoMaster
    private lateinit var daoSession: DaoSession

    /**
     * 消息处理器实例
     */
    private val messageHandler = MessageHandler(this)

    /**
     * 由权限请求 id 映射消息处理器
     */
    private val permissionHandlers = SparseArray<Handler>()

    /**
     * 由 Activity 请求 Code 映射消息处理器
     */
    private val activityResultHandlers = SparseArray<Handler>()

    /**
     * 全局注册消息处理器
     */
    private val globalHandlers = HashSet<Handler>()

    /**
     * 线程池
     */
    private val threadPool = Executors.newCachedThreadPool()

    /**
     * Home 消息接收器实例
     */
    private var homeKeyReceiver: HomeKeyReceiver? = null

    /**
     * 消息处理
     *
     * @param msg 消息实例
     * */
    fun dispatchMessage(msg: Message) {
        // The message protocol depends on msg.what. For 0, request permissions, with obj = [reply
        // Handler, array of permission names] and arg1 = request code. For 1, start an activity
        // for a result, with obj = [reply Handler, Intent] and arg1 = request code. For 2,
        // register obj = [Handler] to receive results that no one-shot handler claims. Malformed
        // messages (wrong obj type or size, wrong element types) and unknown what values are
        // ignored without a reply.
        when (msg.what) {
            0 -> {
                val objs = msg.obj as? Array<*> ?: return
                if(objs.size != 2) return
                val handler = objs[0] as? Handler ?: return
                // Non-String entries are dropped rather than causing a failure. If none remain, no
                // request is made and no handler is stored, so the sender gets no reply.
                val permissions = (objs[1] as? Array<*>)?.filterIsInstance<String>()?.toTypedArray() ?: return
                if(permissions.isEmpty()) return
                ActivityCompat.requestPermissions(this, permissions, msg.arg1)
                // Storing the handler after the request is still in time, because the result comes
                // later through onRequestPermissionsResult on this same main thread. Reusing a
                // request code overwrites the earlier handler, which then never receives an
                // answer.
                permissionHandlers.put(msg.arg1, handler)
            }

            1 -> {
                val objs = msg.obj as? Array<*> ?: return
                if(objs.size != 2) return
                val handler = objs[0] as? Handler ?: return
                val intent = objs[1] as? Intent ?: return
                val requestCode = msg.arg1
                // 如果启动 Activity 失败了就直接回调空结果
                val result = kotlin.runCatching {
                    this.startActivityForResult(intent, requestCode)
                }
                if(result.isFailure) {
                    // The failure reply has the same shape onActivityResult sends: what 1, arg1 =
                    // request code, arg2 = 0 (RESULT_CANCELED) and null data. Nothing is stored
                    // for this request code.
                    handler.obtainMessage(1, requestCode, 0, null).sendToTarget()
                    return
                }
                activityResultHandlers.put(requestCode, handler)
            }

            2 -> {
                val objs = msg.obj as? Array<*> ?: return
                if(objs.size != 1) return
                val handler = objs[0] as? Handler ?: return
                // The HashSet keeps at most one registration per Handler. Entries stay for the
                // life of the activity, because nothing here removes them.
                globalHandlers.add(handler)
            }
        }
    }

    /**
     * Activity 创建时调用
     *
     * @param savedInstanceState 由于系统异常而销毁时暂存的 Bundle 实例
     * */
    override fun onCreate(savedInstanceState: Bundle?) {
        // Preferences and the database are set up before super.onCreate because
        // FlutterActivity.onCreate calls configureFlutterEngine, which passes preferences and
        // daoSession to the channel handlers. Reading these lateinit fields any earlier would
        // throw UninitializedPropertyAccessException.
        preferences = getSharedPreferences("sp_dxe", Context.MODE_PRIVATE)
        openHelper = DatabaseHelper(this)
        val db = openHelper.writableDb
        daoMaster = DaoMaster(db)
        daoSession = daoMaster.newSession()
        super.onCreate(savedInstanceState)

        FileStore.INSTANCE.clearCache()

        // 配置图片加载组件
        val config = ImagePickerComponentHolder.getInstance()
        // The image picker loads its thumbnails through MediaImageLoader, which resolves picked
        // items by their MediaStore ids.
        config.imageLoader = MediaImageLoader

        // Runs the same saved-network cleanup as the Home key receiver, at startup. Failures are
        // swallowed for the whole pass and for each network.
        kotlin.runCatching {
            val wifiManager = CustomApplication.instance.getApplicationContext().getSystemService(WIFI_SERVICE) as WifiManager
            wifiManager.configuredNetworks.forEach { configuration ->
                kotlin.runCatching {
                    val ssid = configuration.SSID ?: return@forEach
                    if(ssid.startsWith("\"TBOKI-")) {
                        // 名字以 "TBOKI-" 开头的网络需要删除
                        wifiManager.removeNetwork(configuration.networkId)
                    }
                }
            }

            wifiManager.saveConfiguration()
        }
    }

    /**
     * Activity 销毁时调用
     * */
    override fun onDestroy() {
        // Closes the database behind daoSession before the pool stops.
        openHelper.close()
        // shutdownNow interrupts running tasks and discards queued ones. This includes any work
        // submitted through the upgrade download and update handlers that share this pool.
        threadPool.shutdownNow()

        // Runs the saved-network cleanup again, before super.onDestroy.
        kotlin.runCatching {
            val wifiManager = CustomApplication.instance.getApplicationContext().getSystemService(WIFI_SERVICE) as WifiManager
            wifiManager.configuredNetworks.forEach { configuration ->
                kotlin.runCatching {
                    val ssid = configuration.SSID ?: return@forEach
                    if(ssid.startsWith("\"TBOKI-")) {
                        // 名字以 "TBOKI-" 开头的网络需要删除
                        wifiManager.removeNetwork(configuration.networkId)
                    }
                }
            }

            wifiManager.saveConfiguration()
        }

        super.onDestroy()
    }

    /**
     * 注册通道插件
     *
     * @param flutterEngine 需要配置插件的 [FlutterEngine] 实例
     * */
    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        // Registers the app's Flutter plugins first, before the custom channel handlers below.
        GeneratedPluginRegistrant.registerWith(flutterEngine)
        // PermissionRequester posts its permission requests to messageHandler, so they arrive in
        // dispatchMessage as what 0 messages.
        PermissionRequester.mainHandler = messageHandler
        // Activity 基础 API
        MethodChannelPlugin.register(UpgradeHandler(this))
        MethodChannelPlugin.register(SysVersionHandler(this))
        MethodChannelPlugin.register(ShowSysTelHandler(this))
        MethodChannelPlugin.register(ShowSysOptionHandler(this))
        MethodChannelPlugin.register(VersionHandler(this))
        MethodChannelPlugin.register(ToastHandler(this))
        MethodChannelPlugin.register(ImeiHandler(this))

        // WIFI 管理 API
        MethodChannelPlugin.register(WifiEnableHandler(messageHandler))
        MethodChannelPlugin.register(WifiQueryHandler(messageHandler))
        MethodChannelPlugin.register(WifiConnectProcessor(messageHandler))
        MethodChannelPlugin.register(WifiCurrentProcessor(messageHandler))
        MethodChannelPlugin.register(WifiEnsureOpenHandler(messageHandler))
        MethodChannelPlugin.register(WifiStrengthProcessor(messageHandler))

        // 媒体资源 API
        MethodChannelPlugin.register(SelectPhotoHandler(messageHandler))
        MethodChannelPlugin.register(SelectVideoHandler(messageHandler))

        // 写入权限 API
        MethodChannelPlugin.register(WritePermissionHandler(messageHandler))

        // 本地持久化存储 API
        MethodChannelPlugin.register(LocalStorageDeleteHandler(preferences))
        MethodChannelPlugin.register(LocalStorageSelectIntHandler(preferences))
        MethodChannelPlugin.register(LocalStorageSelectStringHandler(preferences))
        MethodChannelPlugin.register(LocalStorageInsertIntHandler(preferences))
        MethodChannelPlugin.register(LocalStorageInsertStringHandler(preferences))

        // 排产计划 API
        MethodChannelPlugin.register(ScheduleCreateHandler(daoSession))
        MethodChannelPlugin.register(ScheduleDeleteHandler(daoSession, messageHandler))
        MethodChannelPlugin.register(ScheduleClearHandler(daoSession, messageHandler))
        MethodChannelPlugin.register(ScheduleSelectPageHandler(daoSession))
        MethodChannelPlugin.register(ScheduleSelectProcessor(daoSession))
        MethodChannelPlugin.register(ScheduleUpdateHandler(daoSession))
        MethodChannelPlugin.register(ScheduleCheckExpiredHandler(daoSession))

        // 排产物料 API
        MethodChannelPlugin.register(MaterialInsertHandler(daoSession, messageHandler))
        MethodChannelPlugin.register(MaterialOrderHandler(daoSession))
        MethodChannelPlugin.register(MaterialSelectHandler(daoSession, messageHandler))
        MethodChannelPlugin.register(MaterialUpdateHandler(daoSession, messageHandler))
        MethodChannelPlugin.register(MaterialDeleteHandler(daoSession, messageHandler))

        // 设备 API
        MethodChannelPlugin.register(DeviceClearHandler(daoSession))
        MethodChannelPlugin.register(DeviceDeleteHandler(daoSession))
        MethodChannelPlugin.register(DeviceQueryHandler(daoSession))
        MethodChannelPlugin.register(DeviceStoreHandler(daoSession))

        // 升级设备 API
        MethodChannelPlugin.register(DeviceUpgradeQueryHandler(daoSession))
        MethodChannelPlugin.register(DeviceUpgradeClearHandler(daoSession))
        MethodChannelPlugin.register(DeviceUpgradeCreateHandler(daoSession))

        // 固件处理 API
        MethodChannelPlugin.register(UpgradeDownloadHandler(daoSession, threadPool))
        MethodChannelPlugin.register(UpgradeUpdateHandler(daoSession, threadPool))

        // 文件 API
        MethodChannelPlugin.register(DeleteCacheHandler())
        MethodChannelPlugin.register(GetCacheFileHandler())

    }

    /**
     * 当页面暂停时调用
     * */
    override fun onPause() {
        // The field is cleared before unregistering, so a second onPause finds null and skips
        // unregisterReceiver. Calling it again would throw IllegalArgumentException for a receiver
        // that is not registered.
        homeKeyReceiver?.let {
            homeKeyReceiver = null
            unregisterReceiver(it)
        }
        super.onPause()
    }

    /**
     * 页面收到结果时调用
     *
     * @param requestCode 请求码
     * @param permissions 权限组
     * @param grantResults 授予状态组
     * */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Replies are one-shot: the entry is removed before replying, and codes with no entry are
        // ignored. The reply is what 0 with obj = [permissions, grantResults] and arg1 = request
        // code.
        val handler = permissionHandlers.get(requestCode)
        if(handler != null) {
            permissionHandlers.remove(requestCode)
            val msg = handler.obtainMessage(0, arrayOf(permissions, grantResults))
            msg.arg1 = requestCode
            msg.sendToTarget()
        }
    }

    /**
     * 当页面恢复时调用
     * */
    override fun onResume() {
        // A new receiver is registered on each resume and removed in onPause, so Home presses are
        // seen only while the activity is in the foreground.
        homeKeyReceiver = HomeKeyReceiver()
        registerReceiver(homeKeyReceiver, IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS))
        super.onResume()
    }
    /**
     * 页面收到结果
     *
     * @param requestCode 请求码
     * @param resultCode 结果码
     * @param data 结果存放 Intent
     * */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Example: a what 1 request with code 100 stores its handler. The first result for 100
        // goes to that handler alone, as what 1 with arg1 = 100 and arg2 = resultCode, and the
        // entry is removed. A later result for 100, or for a code never registered, goes instead
        // to every global handler as what 2 with the same args.
        val handler = activityResultHandlers.get(requestCode)
        if(handler != null) {
            // 一次性回调
            activityResultHandlers.remove(requestCode)
            val msg = handler.obtainMessage(1, data)
            msg.arg1 = requestCode
            msg.arg2 = resultCode
            msg.sendToTarget()

        } else {
            // 全局回调
            globalHandlers.forEach {
                val msg = it.obtainMessage(2, data)
                msg.arg1 = requestCode
                msg.arg2 = resultCode
                msg.sendToTarget()
            }
        }


    }
}
