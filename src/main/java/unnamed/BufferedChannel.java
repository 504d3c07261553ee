/*
 * Exposes the receive side of a buffered channel: the current receive segment, a receive counter
 * and a word that packs the sender count with the close status. Each of these has an atomic
 * accessor, so receivers can update them without locks. Subclasses supply the close check, the
 * segment lookup and the per-cell receive update.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicLongFieldUpdater;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

/** A buffered channel's receive side as ChannelReceiver uses it (kotlinx BufferedChannel). */
public abstract class BufferedChannel {
    public static final AtomicReferenceFieldUpdater<BufferedChannel, Segment> receiveSegmentRef =
            AtomicReferenceFieldUpdater.newUpdater(BufferedChannel.class, Segment.class, "receiveSegment");
    public static final AtomicLongFieldUpdater<BufferedChannel> receiversUpdater =
            AtomicLongFieldUpdater.newUpdater(BufferedChannel.class, "receivers");
    /**
     * Raw offset of sendersAndCloseStatus for Unsafe access. closedFor takes that word's value as
     * it was read.
     */
    public static final long closeStatusOffset = UnsafeAccess.offset(BufferedChannel.class, "sendersAndCloseStatus");
    public volatile Segment receiveSegment;
    public volatile long receivers;
    public volatile long sendersAndCloseStatus;

    public abstract boolean closedFor(long sendersAndCloseStatus, boolean forReceive);

    public abstract Throwable getCloseCause();

    public abstract Segment findSegment(long id, Segment start);

    public abstract Object updateCellReceive(Segment segment, int index, long position, Object waiter);

    public abstract long sendersCounter();
}
