/*
 * Rewrites the play order of a schedule's materials when the "fcn_material_order" channel call
 * arrives, with no permission step. handle checks the "data" map for an "s_id" string and a
 * "material" list, then hands a SortMaterialRequest to process; its invoke calls sortMaterials.
 * sortMaterials keeps only the String ids and maps each to its list index. In one transaction it
 * writes those indexes into the matching relation rows and refreshes the schedule's update time.
 */
package app.device.method;

import app.channel2.AsyncMethodHandler;
import app.channel2.DeferredResult;
import app.model.FileRecord;
import app.model.ScheduleEntity;
import dao.ScheduleDao;
import dao.ScheduleRelationDao;
import db.DaoSession;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import org.greenrobot.greendao.query.QueryBuilder;

/*
 * 重新排序素材
 */
public final class MaterialOrderHandler extends AsyncMethodHandler {

    private final DaoSession daoSession;

    public MaterialOrderHandler(DaoSession daoSession) {
        super("fcn_material_order");
        this.daoSession = daoSession;
    }

    @Override
    public void handle(MethodCall methodCall, MethodChannel.Result result) {
        Map<?, ?> param = methodCall.argument("data");
        if (param == null) {
            result.error("-1", "参数不合法", null);
            return;
        }
        Object scheduleIdValue = param.get("s_id");
        final String scheduleId = scheduleIdValue instanceof String ? (String) scheduleIdValue : null;
        if (scheduleId == null) {
            result.error("-1", "计划 id 不合法", null);
            return;
        }

        Object materialsValue = param.get("material");
        // Only the list type is checked here; its elements are filtered in sortMaterials.
        final List<?> materials = materialsValue instanceof List ? (List<?>) materialsValue : null;
        if (materials == null) {
            result.error("-1", "素材排序数组不合法", null);
            return;
        }
        process(result, null, new SortMaterialRequest(scheduleId, materials));
    }

    private class SortMaterialRequest implements Function1<DeferredResult, Unit> {
        private final String scheduleId;
        private final List<?> materials;

        SortMaterialRequest(String scheduleId, List<?> materials) {
            this.scheduleId = scheduleId;
            this.materials = materials;
        }

        @Override
        public Unit invoke(DeferredResult resultCallback) {
            runSort(resultCallback);
            return Unit.INSTANCE;
        }

        private void runSort(final DeferredResult resultCallback) {
            sortMaterials(scheduleId, materials, resultCallback);
        }
    }

    /**
     * 更新 素材的播放顺序
     *
     * @param scheduleId     计划的id
     * @param materials      按新顺序排列的素材id
     * @param resultCallback 结果回调
     */
    private void sortMaterials(final String scheduleId, final List<?> materials, final DeferredResult resultCallback) {
        //排序数组
        final List<String> materialIds = CollectionsKt.toList(CollectionsKt.filterIsInstance(materials, String.class));
        // Non-String elements are dropped without notice, so a list made only of numbers counts as
        // empty and is rejected before any database work.
        if (materialIds.isEmpty()) {
            resultCallback.error("-1", "素材排序数组为空", null);
            return;
        }

        final ScheduleDao scheduleDao = daoSession.getScheduleDao();
        final ScheduleRelationDao scheduleRelationDao = daoSession.getScheduleRelationDao();

        boolean succeeded;
        try {
            // One transaction covers the schedule update and the batched relation updates; a null
            // schedule from an unknown id throws at its first field access, rolls back and is
            // reported as an error.
            daoSession.runInTx(new Runnable() {
                @Override
                public void run() {
                    //更新计划信息
                    ScheduleEntity schedule = scheduleDao.load(scheduleId);
                    //计划中的素材关系
                    QueryBuilder<FileRecord> queryBuilder = scheduleRelationDao.queryBuilder();
                    queryBuilder.where(ScheduleRelationDao.Properties.S_id.eq(scheduleId));
                    List<FileRecord> scheduleRelationList = queryBuilder.build().list();

                    //建立素材的匹配数组
                    HashMap<String, Integer> matchMap = new HashMap<String, Integer>();
                    // Maps each id to its position, counting from 0. For example, ["b","a"] gives
                    // b→0 and a→1; a repeated id keeps the index of its last occurrence.
                    int index = 0;
                    for (String item : materialIds) {
                        matchMap.put(item, index);
                        index++;
                    }

                    //更新计划表的信息
                    for (FileRecord item : scheduleRelationList) {
                        // Relations are matched by path, which the insert handler fills with the
                        // material's title; a relation not named in the list keeps its previous
                        // order value.
                        Integer order = matchMap.get(item.path);
                        if (order == null) {
                            continue;
                        }
                        // The order is written into size. Indexes here start at 0, while the
                        // insert handler appends at the highest value plus 1, so after a reorder
                        // to 0, 1 and 2 the next inserted material gets 3.
                        item.size = order;
                    }

                    //更新计划信息
                    schedule.updateTime = System.currentTimeMillis();

                    //保存最新的计划
                    scheduleDao.update(schedule);

                    //更新计划中素材的信息
                    scheduleRelationDao.updateInTx(scheduleRelationList);
                }
            });
            succeeded = true;
        } catch (Throwable throwable) {
            succeeded = false;
        }

        // Unlike insert, and as in delete, a failed transaction is reported here as an error.
        if (succeeded) {
            resultCallback.success(null);
        } else {
            resultCallback.error("-1", "素材排序失败", null);
        }
    }
}
