package app.storage;

import app.model.ScheduleEntity;
import app.model.TaskInfo;
import f.m;
import f.r.a.b_2;
import f.r.b.d_2;

import java.util.HashMap;
import java.util.Map;

public final class MapUtilsKt {
    public static final Map<Object, Object> buildHashMap(b_2<? super HashMap<Object, Object>, m> callback) {
        d_2.b(callback, "callback");
        HashMap<Object, Object> hashMap = new HashMap<>();
        callback.a(hashMap);
        return hashMap;
    }

    /**
     * Keys are external names and differ from the field names, for example createTime becomes
     * "createtime".
     */
    public static final Map<Object, Object> toFileMap(TaskInfo taskInfo) {
        d_2.b(taskInfo, "$this$toMap");
        HashMap<Object, Object> hashMap = new HashMap<>();
        hashMap.put("id", taskInfo.id);
        hashMap.put("name", taskInfo.name);
        hashMap.put("type", taskInfo.type);
        hashMap.put("duration", taskInfo.duration);
        hashMap.put("content", taskInfo.content);
        hashMap.put("md5", taskInfo.md5);
        hashMap.put("size", taskInfo.size);
        hashMap.put("createtime", taskInfo.createTime);
        // When playOrder is null, its key is left out entirely. Readers must treat a missing key
        // as having no order. The other fields are stored even when null.
        Integer playOrder = taskInfo.playOrder;
        if (playOrder != null) {
            hashMap.put("playOrder", playOrder);
        }
        return hashMap;
    }

    public static final Map<Object, Object> toFolderMap(ScheduleEntity scheduleEntity) {
        d_2.b(scheduleEntity, "$this$toMap");
        HashMap<Object, Object> hashMap = new HashMap<>();
        hashMap.put("id", scheduleEntity.id);
        hashMap.put("name", scheduleEntity.name);
        hashMap.put("direction", scheduleEntity.direction);
        hashMap.put("duration", scheduleEntity.duration);
        // This key uses snake_case, unlike the other keys.
        hashMap.put("material_duration", scheduleEntity.materialDuration);
        hashMap.put("size", scheduleEntity.size);
        hashMap.put("createtime", scheduleEntity.createTime);
        hashMap.put("updatetime", scheduleEntity.updateTime);
        return hashMap;
    }
}
