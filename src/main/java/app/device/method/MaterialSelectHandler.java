/*
 * Answers the fcn_material_select channel call by reading data.s_id and loading, in one
 * transaction, the resources linked to that schedule in ascending PlayOrder. It replies with them
 * as a list of file maps under "data". handle checks the arguments and passes the work to process,
 * whose function receives a DeferredResult. queryMaterials runs the query and replies through
 * success, using an empty list when nothing matches or the query throws.
 */
package app.device.method;

import app.channel.MethodProcessor;
import app.channel2.DeferredResult;
import app.model.FileRecord;
import app.model.TaskInfo;
import app.storage.MapUtilsKt;

import cn.com.tortevan.dxe.elec_mobile.MainActivity.MessageHandler;

import db.DaoSession;

import dao.ResourceDao;
import dao.ScheduleRelationDao;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

import org.greenrobot.greendao.query.QueryBuilder;

public final class MaterialSelectHandler extends MethodProcessor {
    public final DaoSession daoSession;

    public MaterialSelectHandler(
            DaoSession daoSession,
            MessageHandler mainHandler
    ) {
        super(mainHandler, "fcn_material_select");
        this.daoSession = daoSession;
    }

    @Override
    public void handle(MethodCall call, MethodChannel.Result result) {
        Map data = (Map) call.argument("data");
        if (data != null) {
            Object scheduleIdValue = data.get("s_id");
            // A missing s_id, or one that is not a String, is refused on the raw result with error
            // code -1 before any work is handed to process.
            String sId = scheduleIdValue instanceof String ? (String) scheduleIdValue : null;
            if (sId != null) {
                process(result, null,
                        new Function1<DeferredResult, Unit>() {
                            @Override
                            public Unit invoke(DeferredResult p1) {
                                this.queryMaterialsWith(p1);
                                return Unit.INSTANCE;
                            }

                            private void queryMaterialsWith(DeferredResult resultCallback) {
                                queryMaterials(sId, resultCallback);
                            }
                        });
            } else {
                result.error("-1", "参数不合法", null);
            }
        } else {
            result.error("-1", "参数不合法", null);
        }
    }

    /**
     * A failed query and a schedule without resources give the same reply, {data: []}.
     */
    public final void queryMaterials(String sId, DeferredResult callback) {
        final ResourceDao resourceDao = daoSession.getResourceDao();
        final ScheduleRelationDao relationDao = daoSession.getScheduleRelationDao();
        List items;
        try {
            // loads the resources linked to the schedule, in play order
            items = (List) daoSession.callInTx(new Callable<List<? extends TaskInfo>>() {
                @Override
                public final List<TaskInfo> call() {
                    // Relation rows for the schedule id, sorted by PlayOrder, fix the order of the
                    // returned list.
                    QueryBuilder<FileRecord> query = relationDao.queryBuilder();
                    query.where(ScheduleRelationDao.Properties.S_id.eq(sId));
                    query.orderAsc(ScheduleRelationDao.Properties.PlayOrder);
                    List<FileRecord> relations = query.build().list();
                    if (relations.isEmpty()) {
                        return CollectionsKt.emptyList();
                    }
                    Collection destination = new ArrayList();
                    for (FileRecord relation : relations) {
                        // Each relation's path is used as the resource key. Relations whose
                        // resource is not found are skipped, so three relations with one missing
                        // resource yield two items. The relation's size is copied into the loaded
                        // resource's count.
                        TaskInfo file = resourceDao.load(relation.path);
                        if (file != null) {
                            file.count = relation.size;
                            destination.add(file);
                        }
                    }
                    return CollectionsKt.toList(destination);
                }
            });
        } catch (Throwable e) {
            items = null;
        }

        // A thrown exception leaves items null, which becomes an empty list here.
        if (items == null) {
            items = CollectionsKt.emptyList();
        }

        callback.success(MapUtilsKt.buildHashMap(new MaterialListFiller(items)));
    }
}
