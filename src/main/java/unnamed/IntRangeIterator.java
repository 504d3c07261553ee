/*
 * Yields values lazily from first toward last; its only state is the next value and a done flag.
 */
package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

/** Iterates an IntRange; hasNext is public so callers can read it directly. */
public final class IntRangeIterator implements Iterator<Integer> {
    public final int last;
    public final int step;
    public boolean hasNext;
    public int next;

    public IntRangeIterator(int first, int last, int step) {
        this.last = last;
        this.step = step;
        // The range is empty when the start lies beyond last in the step's direction, e.g. first
        // 5, last 3, step 1 gives hasNext false at once.
        this.hasNext = step > 0 ? first <= last : first >= last;
        this.next = first;
    }

    @Override // java.util.Iterator
    public final boolean hasNext() {
        return hasNext;
    }

    @Override // java.util.Iterator
    public final Integer next() {
        return nextInt();
    }

    public final int nextInt() {
        int value = next;
        if (!hasNext) {
            throw new NoSuchElementException();
        }
        // Stopping on equality, before adding step, keeps next from overflowing when last is
        // Integer.MAX_VALUE.
        if (value == last) {
            hasNext = false;
        } else {
            next += step;
        }
        return value;
    }
}
