/*
 * Counts how often each int is passed to increment, and reports through mostFrequent every value
 * tied for the highest count.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class FrequencyCounter {
    public final HashMap counts = new HashMap();

    public final int[] mostFrequent() {
        ArrayList arrayList = new ArrayList();
        // Starting below any real count lets the first entry set max; an empty map gives an empty
        // array.
        int max = -1;
        for (Map.Entry entry : (Set<Map.Entry>) this.counts.entrySet()) {
            if (((Integer) entry.getValue()).intValue() > max) {
                max = ((Integer) entry.getValue()).intValue();
                // A strictly higher count drops earlier ties: counts {1:2, 2:3, 3:3} yield 2 and
                // 3, in HashMap iteration order.
                arrayList.clear();
                arrayList.add((Integer) entry.getKey());
            } else if (((Integer) entry.getValue()).intValue() == max) {
                arrayList.add((Integer) entry.getKey());
            }
        }
        return kotlin.collections.CollectionsKt.toIntArray(arrayList);
    }

    public final void increment(int value) {
        Integer key = Integer.valueOf(value);
        Integer current = (Integer) this.counts.get(key);
        // An absent key counts as 0, so the first call stores 1.
        this.counts.put(key, Integer.valueOf((current != null ? current.intValue() : 0) + 1));
    }
}
