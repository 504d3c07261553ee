/*
 * Wraps a Sequence so that its iterator can be obtained once only.
 */
package unnamed;

import java.util.Iterator;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.sequences.Sequence;

/** A Sequence that can be iterated only once. */
public final class SequenceImpl implements Sequence {
    /**
     * Holds the wrapped sequence until the first call to iterator, then holds null.
     */
    public final AtomicReference source;

    public SequenceImpl(Sequence source) {
        this.source = new AtomicReference(source);
    }

    @Override // kotlin.sequences.Sequence
    public final Iterator iterator() {
        // getAndSet hands the source to exactly one caller, even across threads; every later call
        // finds null and throws.
        Sequence sequence = (Sequence) source.getAndSet(null);
        if (sequence == null) {
            throw new IllegalStateException("This sequence can be consumed only once.");
        }
        return sequence.iterator();
    }
}
