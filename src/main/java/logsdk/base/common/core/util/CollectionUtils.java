/*
 * Null-tolerant emptiness test, bounded insertion and value visiting over raw collections.
 */
package logsdk.base.common.core.util;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import shared.foundation.common.base.util.ItemVisitor;

public class CollectionUtils {
    public static boolean isEmpty(Collection collection) {
        return collection == null || collection.isEmpty();
    }

    /** Appends, first dropping from the head while the list holds limit items. */
    public static void addLimited(List list, Object item, int limit) {
        addLimited(list, -1, item, limit);
    }

    /**
     * Inserts at the head (index 0) or the tail (-1). A full list first drops items from the
     * other end, so the new item is always kept.
     */
    public static void addLimited(List list, int index, Object item, int limit) {
        // Drops items until the list is under the limit, so an oversized list shrinks to limit - 1
        // first. For example, with limit 3, appending e to [a,b,c,d] removes a and b and gives
        // [c,d,e]. A limit of 0 or less empties the list, then still adds.
        while (!list.isEmpty() && list.size() >= limit) {
            list.remove(index == 0 ? list.size() - 1 : 0);
        }
        // Any index other than 0 appends at the tail.
        if (index == 0) {
            list.add(0, item);
        } else {
            list.add(item);
        }
    }

    public static void forEachValue(Map map, ItemVisitor visitor) {
        // Visits values in the map's own iteration order.
        for (Object value : map.values()) {
            visitor.visit(value);
        }
    }
}
