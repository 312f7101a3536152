/*
 * Handles the fcn_schedule_delete channel call. After write-external-storage permission is
 * granted, it removes a schedule, its relation rows and any material no other schedule uses. For
 * non-type-1 materials, it also deletes the content file once no remaining resource points at it.
 * handle checks only the data map and the id; SchedulePermissionRequest and
 * SchedulePermissionResult carry the id through the permission request to deleteSchedule. The
 * database deletes run in one transaction via ScheduleDeleteTask, and the reply is success with
 * null.
 */
package app.device.method

import android.Manifest
import app.channel.MethodProcessor
import app.channel2.DeferredResult
import app.model.TaskInfo
import app.storage.FileStore
import app.storage.IdCounter
import cn.com.tortevan.dxe.elec_mobile.MainActivity.MessageHandler
import dao.ResourceDao
import dao.ScheduleDao
import dao.ScheduleRelationDao
import db.DaoSession
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.io.File

internal class ScheduleDeleteHandler(private val daoSession: DaoSession,
                                     mainHandler: MessageHandler) : MethodProcessor(mainHandler, "fcn_schedule_delete") {

    /**
     * One code per handler instance, reused for every permission request it makes.
     */
    private val requestCode: Int = IdCounter.INSTANCE.next()

    override fun handle(call: MethodCall, result: MethodChannel.Result) {
        val data = call.argument<Map<*, *>>("data")
        if (data == null) {
            result.error("-1", "参数不合法", null)
            return
        }

        val id = data["id"] as? String
        if (id == null) {
            result.error("-1", "计划 id 不合法", null)
            return
        }

        process(result, null, SchedulePermissionRequest(this, scheduleId = id))
    }

    /**
     * The reply is sent only after runInTx returns, so the caller hears back once every delete has
     * been applied.
     */
    private fun deleteSchedule(scheduleId: String, resultCallback: DeferredResult) {
        val scheduleDao = daoSession.scheduleDao
        val resourceDao = daoSession.resourceDao
        val scheduleRelationDao = daoSession.scheduleRelationDao

        daoSession.runInTx(
                ScheduleDeleteTask(
                        relationDao = scheduleRelationDao,
                        scheduleId = scheduleId,
                        resourceDao = resourceDao,
                        scheduleDao = scheduleDao
                )
        )
        resultCallback.success(null)
    }

    private class ScheduleDeleteTask(private val relationDao: ScheduleRelationDao,
                                     private val scheduleId: String,
                                     private val resourceDao: ResourceDao,
                                     private val scheduleDao: ScheduleDao) : Runnable {

        /**
         * Relations are read first because they are the only link from the schedule to its
         * materials. They are removed only after each material has been checked, and a schedule
         * with no relations goes straight to deleting its own row.
         */
        override fun run() {
            val qb = relationDao.queryBuilder()
            qb.where(ScheduleRelationDao.Properties.S_id.eq(scheduleId))
            val relations = qb.build().list()
            if (relations.isNotEmpty()) {
                // Each relation's path is matched against the resource Id, giving one condition
                // per linked material.
                val wheres = relations.map {
                    ResourceDao.Properties.Id.eq(it.path)
                }

                val materials: List<TaskInfo> = if (wheres.isEmpty()) {
                    emptyList()
                } else {
                    val builder = resourceDao.queryBuilder()
                    // whereOr takes two conditions plus varargs, so a single condition uses where
                    // and three or more spread the rest.
                    when (wheres.size) {
                        1 -> builder.where(wheres[0])
                        2 -> builder.whereOr(wheres[0], wheres[1])
                        else -> builder.whereOr(wheres[0],
                                wheres[1],
                                *wheres.subList(2, wheres.size).toTypedArray())
                    }

                    builder.list()
                }

                // 删除不再被引用的素材
                for (material in materials) {
                    // 未被其它计划引用
                    val query = relationDao.queryBuilder()
                    // Counts relations that tie this material, matched by its title, to any other
                    // schedule. If schedules A and B both use it and A is deleted, the count is 1
                    // and the material stays.
                    query.where(ScheduleRelationDao.Properties.M_id.eq(material.title),
                            ScheduleRelationDao.Properties.S_id.notEq(scheduleId))
                    if (query.count() == 0L) {
                        resourceDao.delete(material)
                        // 类型 1 以外的素材才检查内容文件
                        if (material.status != 1) {
                            // The material row is already deleted, so this count covers only other
                            // resources with the same content. If two materials shared one stored
                            // file and one goes, the count is 1 and the file is kept.
                            val q = resourceDao.queryBuilder()
                            q.where(ResourceDao.Properties.Content.eq(material.url))
                            if (q.buildCount().count() == 0L) {
                                // 内容文件没有被其它素材引用
                                FileStore.INSTANCE.deleteFile(File(material.url))
                            }
                        }
                    }
                }

                // 移除所有关联
                relationDao.deleteInTx(relations)
            }

            // Runs whether or not any relations existed.
            scheduleDao.deleteByKey(scheduleId)
        }
    }

    private class SchedulePermissionRequest(private val handler: ScheduleDeleteHandler,
                                            private val scheduleId: String) : (DeferredResult) -> Unit {

        override fun invoke(p1: DeferredResult) {
            this.requestPermission(resultCallback = p1)
        }

        private fun requestPermission(resultCallback: DeferredResult) {
            handler.requestPermissions(
                    requestCode = handler.requestCode,
                    permission = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    callback = SchedulePermissionResult(request = this, resultCallback = resultCallback)
            )
        }

        private class SchedulePermissionResult(private val request: SchedulePermissionRequest,
                                               private val resultCallback: DeferredResult) : (Boolean) -> Unit {

            override fun invoke(p1: Boolean) {
                this.onPermissionResult(allowed = p1)
            }

            /**
             * Refusal answers success with null without touching the database, the same reply a
             * completed deletion gives.
             */
            private fun onPermissionResult(allowed: Boolean) {
                if (allowed) {
                    request.handler.deleteSchedule(request.scheduleId, resultCallback)
                    return
                }

                resultCallback.success(null)
            }
        }
    }
}
