/*
 * Converts TaskInfo and ScheduleEntity records into loosely typed HashMaps keyed by string. It
 * also offers a builder that lets a callback fill a fresh HashMap before it is returned.
 */
package app.storage;

import app.model.ScheduleEntity;
import app.model.TaskInfo;

import java.util.HashMap;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class MapUtilsKt {
    public static final HashMap<Object, Object> buildHashMap(Function1<? super HashMap<Object, Object>, Unit> callback) {
        Intrinsics.checkParameterIsNotNull(callback, "callback");
        HashMap<Object, Object> hashMap = new HashMap<>();
        // The callback runs once, synchronously, on the new map, and its edits are what the caller
        // receives.
        callback.invoke(hashMap);
        return hashMap;
    }

    public static final Map<Object, Object> toFileMap(TaskInfo taskInfo) {
        Intrinsics.checkParameterIsNotNull(taskInfo, "$this$toMap");
        HashMap<Object, Object> hashMap = new HashMap<>();
        // Each key is filled from the TaskInfo field on the same line, as the code pairs them, and
        // null values are kept as entries.
        hashMap.put("id", taskInfo.title);
        hashMap.put("name", taskInfo.path);
        hashMap.put("type", taskInfo.status);
        hashMap.put("duration", taskInfo.size);
        hashMap.put("content", taskInfo.url);
        hashMap.put("md5", taskInfo.label);
        hashMap.put("size", taskInfo.startTime);
        hashMap.put("createtime", taskInfo.endTime);
        Integer playOrder = taskInfo.count;
        // playOrder is added only when count is non-null, so consumers see the key missing rather
        // than mapped to null.
        if (playOrder != null) {
            hashMap.put("playOrder", playOrder);
        }
        return hashMap;
    }

    public static final Map<Object, Object> toFolderMap(ScheduleEntity scheduleEntity) {
        Intrinsics.checkParameterIsNotNull(scheduleEntity, "$this$toMap");
        HashMap<Object, Object> hashMap = new HashMap<>();
        // Every key here is always present, even for a null field, since HashMap accepts null
        // values.
        hashMap.put("id", scheduleEntity.id);
        hashMap.put("name", scheduleEntity.name);
        hashMap.put("direction", scheduleEntity.direction);
        hashMap.put("duration", scheduleEntity.duration);
        hashMap.put("material_duration", scheduleEntity.totalDuration);
        hashMap.put("size", scheduleEntity.totalSize);
        hashMap.put("createtime", scheduleEntity.createTime);
        hashMap.put("updatetime", scheduleEntity.updateTime);
        return hashMap;
    }
}
