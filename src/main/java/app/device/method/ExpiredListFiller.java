/*
 * Fills a result map by putting the given list of status maps under the key "data"; the list
 * object itself is stored, so later additions to it show in the map.
 */
package app.device.method;

import java.util.HashMap;
import java.util.LinkedList;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class ExpiredListFiller extends Lambda implements Function1 {
    public final LinkedList items;

    public ExpiredListFiller(LinkedList items) {
        super(1);
        this.items = items;
    }

    @Override
    public Object invoke(Object o) {
        this.fillList((HashMap) o);
        return Unit.INSTANCE;
    }

    public final void fillList(HashMap<Object, Object> it) {
        it.put("data", this.items);
    }
}
