/*
 * Returns the same iterator on every call, so the sequence can be consumed only once and a second
 * pass sees only what remains.
 */
package unnamed;

import java.util.Iterator;

import kotlin.sequences.Sequence;

/** A Sequence over one iterator. */
public final class IteratorWrapper implements Sequence {
    public final Iterator source;

    public IteratorWrapper(Iterator source) {
        this.source = source;
    }

    @Override // kotlin.sequences.Sequence
    public final Iterator iterator() {
        return source;
    }
}
