/*
 * Sorts finder patterns in ascending order of estimated module size; Float.compare puts NaN last.
 */
package unnamed;

import java.util.Comparator;

/** Orders finder patterns by estimated module size, smallest first. */
public final class CenterComparator implements Comparator<FinderPattern> {
    @Override
    public final int compare(FinderPattern a, FinderPattern b) {
        return Float.compare(a.estimatedModuleSize, b.estimatedModuleSize);
    }
}
