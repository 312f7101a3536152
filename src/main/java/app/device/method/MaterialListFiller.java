/*
 * Fills a result map with the given resources, each turned into a map by toFileMap, as a list
 * stored under "data".
 */
package app.device.method;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import app.model.TaskInfo;
import app.storage.MapUtilsKt;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class MaterialListFiller extends Lambda implements Function1 {
    public final List items;

    public MaterialListFiller(List items) {
        super(1);
        this.items = items;
    }

    @Override
    public Object invoke(Object o) {
        this.fillData((HashMap) o);
        return Unit.INSTANCE;
    }

    public final void fillData(HashMap<Object, Object> it) {
        Iterable source = this.items;
        // collectionSizeOrDefault returns the source size when it is a Collection and 10
        // otherwise, so the buffer starts with a fitting capacity.
        Collection destination = new ArrayList(CollectionsKt.collectionSizeOrDefault(source, 10));

        for (Object item : source) {
            destination.add(MapUtilsKt.toFileMap((TaskInfo) item));
        }

        it.put("data", CollectionsKt.toList(destination));
    }
}
