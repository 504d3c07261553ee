/*
 * Holds the bounds and step and hands out a fresh IntRangeIterator each time, so one range can be
 * iterated repeatedly.
 */
package unnamed;

import java.util.Iterator;

/** An inclusive int progression from first to last by step. */
public final class IntRange implements Iterable<Integer> {
    /**
     * first 1 is above last 0 with a positive step, so its iterator starts with hasNext false and
     * yields nothing.
     */
    public static final IntRange EMPTY = new IntRange(1, 0, 1);
    public final int first;
    public final int last;
    public final int step;

    public IntRange(int first, int last, int step) {
        this.first = first;
        this.last = last;
        this.step = step;
    }

    @Override // java.lang.Iterable
    public final Iterator<Integer> iterator() {
        return new IntRangeIterator(first, last, step);
    }
}
