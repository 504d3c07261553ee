/*
 * Sizes the map from the pair count using Kotlin's mapCapacity, so filling it does not trigger a
 * rehash.
 */
package unnamed;

import java.util.LinkedHashMap;

/** Builds maps from KeyValue pairs. */
public final class MapUtils {
    /**
     * Private, so the class serves only as a holder of static helpers.
     */
    private MapUtils() {
    }

    // Insertion order is kept; later duplicates win; null keys and values are allowed.
    public static LinkedHashMap mapOf(KeyValue... pairs) {
        LinkedHashMap map = new LinkedHashMap(kotlin.collections.MapsKt.mapCapacity(pairs.length));
        for (KeyValue pair : pairs) {
            map.put(pair.key, pair.value);
        }
        return map;
    }
}
