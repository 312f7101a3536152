/*
 * Answers the "fcn_schedule_select" call by loading one schedule by id, the relation records that
 * point at it, and the resource rows those relations name, then returns them as one nested map.
 * handle checks the arguments right away and replies with error "-1" on bad input. Loading runs
 * through process, and the outcome goes back through the DeferredResult callback. A missing
 * schedule, no relations or no matching resources all give a null success rather than an error.
 */
package app.device.method

import app.channel2.AsyncMethodHandler
import app.channel2.DeferredResult
import app.model.FileRecord
import app.model.TaskInfo
import app.storage.MapUtilsKt.buildHashMap
import app.storage.MapUtilsKt.toFileMap
import app.storage.MapUtilsKt.toFolderMap
import db.DaoSession
import dao.ResourceDao
import dao.ScheduleRelationDao
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

internal class ScheduleSelectProcessor(private val daoSession: DaoSession): AsyncMethodHandler("fcn_schedule_select") {
    override fun handle(call: MethodCall, result: MethodChannel.Result) {
        val data = call.argument<Map<String, Any?>>("data")

        if(data != null) {
            // The id must already be a String; a numeric id fails the safe cast and gets the id
            // error.
            val scheduleId = data["id"] as? String

            if (scheduleId != null) {
                process(result, null) {
                    loadSchedule(scheduleId, it)
                }
            } else {
                result.error("-1", "计划 id 不合法", null)
            }
        } else {
            result.error("-1", "参数不合法", null)
        }
    }

    private fun loadSchedule(scheduleId: String, cb: DeferredResult) {
        val scheduleDao = daoSession.scheduleDao
        val relationDao = daoSession.scheduleRelationDao
        val resourceDao = daoSession.resourceDao

        val schedule = scheduleDao.load(scheduleId)

        if(schedule != null) {
            // Relations are selected by S_id equal to the schedule id, and each relation's path is
            // then matched against a resource Id.
            val relationList: List<FileRecord>? = relationDao.queryBuilder()
                .where(ScheduleRelationDao.Properties.S_id.eq(scheduleId))
                .build()
                .list()

            if(relationList != null && relationList.isNotEmpty()) {
                val resourcePartialQuery = relationList.map {
                    ResourceDao.Properties.Id.eq(it.path)
                }
                // The query is never empty here because the relation list is not. whereOr takes two
                // fixed conditions plus a vararg, so the size decides the call. For example, 4
                // relations give whereOr(q0, q1, q2, q3).
                val resourceList = if(resourcePartialQuery.isEmpty()) listOf<TaskInfo>() else resourceDao.queryBuilder().also {
                    if(resourcePartialQuery.size == 1) {
                        it.where(resourcePartialQuery[0])
                    } else if(resourcePartialQuery.size == 2) {
                        it.whereOr(resourcePartialQuery[0], resourcePartialQuery[1])
                    } else {
                        it.whereOr(resourcePartialQuery[0], resourcePartialQuery[1], *resourcePartialQuery.subList(2, resourcePartialQuery.size).toTypedArray())
                    }
                }.list()

                if(resourceList.isNullOrEmpty()) {
                    cb.success(null)
                    return
                }

                // Maps relation path to size; if two relations share a path, the later one's size
                // wins.
                val sizeMap = hashMapOf<String, Int>()
                relationList.forEach {
                    sizeMap[it.path] = it.size
                }

                // The reply has the shape {"data": {"schedule": folder map, "material": list of
                // file maps}}.
                cb.success(buildHashMap {
                    it["data"] = buildHashMap { dataMap ->
                        dataMap["schedule"] = toFolderMap(schedule)
                        dataMap["material"] = resourceList.map {
                            // count is looked up by the resource title, while the keys are
                            // relation paths, so a resource only gets a size when its title equals
                            // a path; otherwise count is null. For example, a relation with path
                            // "a" and size 3 gives count 3 only to a resource titled "a".
                            it.count = sizeMap[it.title]
                            toFileMap(it)
                        }.toList()
                    }
                })

                return
            }


        }
        // Reached when the schedule is missing or it has no relations.
        cb.success(null)

    }
}
