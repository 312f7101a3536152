/*
 * Handles the fcn_material_update channel call. It checks the incoming map and asks for
 * write-external-storage permission. Only once that permission is granted does it rewrite a stored
 * material and the totals of every schedule linked to it. handle rejects only a missing data or
 * material map. The field checks, the file copy and the database work run in updateMaterial, which
 * is reached through MaterialPermissionRequest and its MaterialPermissionResult callback. Schedule
 * and resource rows change inside one transaction, and the reply carries the updated material
 * under data.material, or null.
 */
package app.device.method

import android.Manifest
import app.channel.MethodProcessor
import app.channel2.DeferredResult
import app.model.ScheduleEntity
import app.model.TaskInfo
import app.storage.FileStore
import app.storage.IdCounter
import app.storage.MapUtilsKt.buildHashMap
import app.storage.MapUtilsKt.toFileMap
import cn.com.tortevan.dxe.elec_mobile.MainActivity.MessageHandler
import dao.ResourceDao
import dao.ScheduleDao
import dao.ScheduleRelationDao
import db.DaoSession
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.io.File
import java.util.concurrent.Callable

internal class MaterialUpdateHandler(
        private val daoSession: DaoSession,
        mainHandler: MessageHandler
) : MethodProcessor(mainHandler, "fcn_material_update") {

    /**
     * Drawn once per handler instance, so every permission request this handler makes uses the
     * same code.
     */
    private val requestCode: Int = IdCounter.INSTANCE.next()

    override fun handle(call: MethodCall, result: MethodChannel.Result) {
        val data = call.argument<Map<*, *>>("data")
        if (data == null) {
            result.error("-1", "参数不合法", null)
            return
        }

        val material = data["material"] as? Map<*, *>
        if (material == null) {
            result.error("-1", "无素材", null)
            return
        }

        // Errors above go straight to result. From here on, replies go through the DeferredResult
        // that MaterialPermissionRequest receives when invoked, and a refused permission is
        // answered with success and null.
        process(result, null, MaterialPermissionRequest(this, material))
    }

    /**
     * Fields are checked in order, and the first bad one ends the call with an error naming it. No
     * file is copied and no row is written until all six pass.
     */
    private fun updateMaterial(material: Map<*, *>, resultCallback: DeferredResult) {
        val id = material["id"] as? String
        if (id == null) {
            resultCallback.error("-1", "素材 id 不合法", null)
            return
        }

        val type = material["type"] as? Int
        if (type == null) {
            resultCallback.error("-1", "素材类型不合法", null)
            return
        }

        val name = material["name"] as? String
        if (name == null) {
            resultCallback.error("-1", "素材名称不合法", null)
            return
        }

        val content = material["content"] as? String
        if (content == null) {
            resultCallback.error("-1", "素材内容不合法", null)
            return
        }

        // Accepts either Long or Int because the Flutter standard codec sends numbers that fit in
        // 32 bits as Int; for example, 2048 arrives as an Int and becomes 2048L.
        val size = (material["size"] as? Long) ?: ((material["size"] as? Int)?.toLong())
        if (size == null) {
            resultCallback.error("-1", "素材体积不合法", null)
            return
        }

        val duration = (material["duration"] as? Long) ?: ((material["duration"] as? Int)?.toLong())
        if (duration == null) {
            resultCallback.error("-1", "素材播放时长不合法", null)
            return
        }

        var md5 = material["md5"] as? String
        var mf: File? = null
        // Type 1 content is kept as given. For other types sent without an md5, content is read as
        // a file path, hashed, and copied into the store under that hash; an existing stored file
        // is reused, so identical bytes share one copy. When md5 is supplied, mf stays null.
        if (type != 1 && md5 == null) {
            val f = File(content)
            md5 = FileStore.INSTANCE.computeMd5(f)
            if (md5 == null) {
                resultCallback.error("-1", "计算文件 MD5 失败", null)
                return
            }

            mf = FileStore.INSTANCE.getResourceFile(md5)
            if (!mf.exists() && !FileStore.INSTANCE.copyFile(f, mf)) {
                resultCallback.error("-1", "复制文件失败", null)
                return
            }
        }

        val scheduleDao = daoSession.scheduleDao
        val resourceDao = daoSession.resourceDao
        val scheduleRelationDao = daoSession.scheduleRelationDao

        // Any exception inside the transaction rolls it back and is held by runCatching rather
        // than thrown. This includes load finding no resource row for id, which makes task null
        // before its status is read.
        val updateResult = runCatching {
            daoSession.callInTx(Callable<TaskInfo> {
                // 根据素材 id 查询所有计划
                val qb = scheduleRelationDao.queryBuilder()
                qb.where(ScheduleRelationDao.Properties.M_id.eq(id))
                val relations = qb.build().list()
                // Each relation's type is matched against the schedule Id, giving one condition
                // per linked schedule.
                val wheres = relations.map {
                    ScheduleDao.Properties.Id.eq(it.type)
                }

                val schedules: List<ScheduleEntity> = if (wheres.isEmpty()) {
                    emptyList()
                } else {
                    val builder = scheduleDao.queryBuilder()
                    // whereOr needs at least two conditions, so a single condition uses where, and
                    // three or more pass the rest as varargs; four relations become whereOr(w0,
                    // w1, w2, w3).
                    when (wheres.size) {
                        1 -> builder.where(wheres[0])
                        2 -> builder.whereOr(wheres[0], wheres[1])
                        else -> builder.whereOr(wheres[0],
                                wheres[1],
                                *wheres.subList(2, wheres.size).toTypedArray())
                    }

                    builder.list()
                }

                // 处理计划
                val task = resourceDao.load(id)
                // Each schedule drops the material's old share and adds the new one. Types other
                // than 2 and 3 count for nothing. For example, a type 3 material with old size 100
                // and new size 120 moves totalSize from 300 to 320. With old duration 10 and new
                // duration 15, totalDuration moves from 40 to 45.
                for (sc in schedules) {
                    // 更新时间
                    sc.updateTime = System.currentTimeMillis()

                    // 减去之前的时长和体积
                    when (task.status) {
                        // The old share is read from the stored row before it is overwritten
                        // below. startTime holds the previous size, size holds the previous
                        // duration for type 3, and type 2 uses the schedule's own duration.
                        2 -> {
                            sc.totalDuration -= sc.duration
                            sc.totalSize -= task.startTime
                        }
                        3 -> {
                            sc.totalDuration -= task.size
                            sc.totalSize -= task.startTime
                        }
                    }

                    // 加上现在的时长和体积
                    if (type == 2 || type == 3) {
                        // Type 2 adds the schedule's own duration rather than the material's, so
                        // with sc.duration 30 a type 2 material adds 30 whatever its duration
                        // field says.
                        sc.totalDuration += if (type == 2) sc.duration else duration
                        sc.totalSize += size
                    }
                }

                // 更新素材
                task.path = name
                // New values go into the same columns the subtraction above reads on the next
                // update: startTime for size, size for duration, and label for md5.
                task.status = type
                task.label = md5
                task.startTime = size
                task.size = duration
                // Points at the stored copy when one was made; otherwise it keeps the content
                // string as sent.
                task.url = mf?.absolutePath ?: content
                // Schedules are written before the resource, both within the same transaction.
                if (schedules.isNotEmpty()) {
                    scheduleDao.updateInTx(schedules)
                }
                resourceDao.update(task)
                task
            })
        }

        // A failed transaction is answered with success and null data, the same reply a refused
        // permission gives.
        val task = updateResult.getOrNull()
        if (updateResult.isSuccess && task != null) {
            resultCallback.success(buildHashMap(MaterialResponse(task)))
        } else {
            resultCallback.success(null)
        }
    }

    /**
     * Function object handed to buildHashMap; it fills the reply as data, then material, then
     * toFileMap of the updated task.
     */
    private class MaterialResponse(private val task: TaskInfo): (HashMap<Any, Any?>) -> Unit {

        override fun invoke(p1: HashMap<Any, Any?>) {
            this.fillResponse(response = p1)
        }

        private fun fillResponse(response: HashMap<Any, Any?>) {
            response["data"] = buildHashMap { dataMap: HashMap<Any, Any?> ->
                dataMap["material"] = toFileMap(task)
            }
        }
    }

    /**
     * Holds the material map until the permission answer arrives. When invoked with the
     * DeferredResult, it asks for WRITE_EXTERNAL_STORAGE under the handler's requestCode.
     */
    private class MaterialPermissionRequest(private val handler: MaterialUpdateHandler,
                                            private val material: Map<*, *>) : (DeferredResult) -> Unit {

        override fun invoke(p1: DeferredResult) {
            this.requestPermission(resultCallback = p1)
        }

        private fun requestPermission(resultCallback: DeferredResult) {
            handler.requestPermissions(
                    requestCode = handler.requestCode,
                    permission = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    callback = MaterialPermissionResult(this, resultCallback)
            )
        }

        private class MaterialPermissionResult(private val request: MaterialPermissionRequest,
                                               private val resultCallback: DeferredResult) : (Boolean) -> Unit {

            override fun invoke(p1: Boolean) {
                this.onPermissionResult(allowed = p1)
            }

            /**
             * If granted, it runs the update with the captured material. If refused, it answers
             * success with null and touches no file or row.
             */
            private fun onPermissionResult(allowed: Boolean) {
                if (allowed) {
                    request.handler.updateMaterial(request.material, resultCallback)
                    return
                }

                resultCallback.success(null)
            }
        }
    }
}
