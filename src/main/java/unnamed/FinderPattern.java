/*
 * Adds a detection count and a module size to a Point; all fields are fixed at construction.
 */
package unnamed;

/** A QR finder-pattern center, seen count times, with its estimated module size. */
public final class FinderPattern extends Point {
    public final int count;
    public final float estimatedModuleSize;

    public FinderPattern(int count, float x, float y, float estimatedModuleSize) {
        super(x, y);
        this.count = count;
        this.estimatedModuleSize = estimatedModuleSize;
    }
}
