/*
 * Implements the receiving side of iteration over a buffered channel. receive claims the next
 * receive position, finds the segment and cell for it, and tries to take an element there, leaving
 * that element in state. If an element is ready, receive returns true. If the channel is closed,
 * state becomes CLOSED and receive returns false or throws the close cause. If nothing is ready,
 * the receiver installs itself as the cell's waiter and suspends through a reusable task built
 * from the completion. onCancellation forwards to the stored continuation, so continuation must be
 * set before the receiver is placed in a cell.
 */
package unnamed;

public final class ChannelReceiver implements CancelHandler {

    /**
     * Holds EMPTY at construction, CLOSED once a closed channel is seen, and otherwise the last
     * element taken from a cell.
     */
    public Object state;
    /**
     * Set only while receive is suspended; cleared to null once the element or the close outcome
     * has been delivered.
     */
    public CancellableTask continuation;
    public final BufferedChannel channel;

    public ChannelReceiver(BufferedChannel channel) {
	    this.channel = channel;
        this.state = ChannelSymbols.EMPTY;
    }

    @Override
    public final void onCancellation(Segment segment, int index) {
        // Read once into a local so a clear of the field cannot null it between the check and the
        // call; with no waiter the call does nothing.
        CancellableTask continuation = this.continuation;
        if(continuation != null) {
            continuation.onCancellation(segment, index);
        }

    }

    public final Object receive(ResultSink completion) {
        try {
            BufferedChannel channel = this.channel;
            // Starts from the channel's current receive segment; later passes reuse the last
            // segment found as the search start.
            Segment segment = BufferedChannel.receiveSegmentRef.get(channel);

            while(true) {
                // Checked before each new position is claimed, so a closed channel ends the loop
                // instead of taking more positions.
                if(channel.closedFor(UnsafeAccess.UNSAFE.getLongVolatile(channel, BufferedChannel.closeStatusOffset), true)) {
                    this.state = ChannelSymbols.CLOSED;
                    Throwable cause = channel.getCloseCause();
                    if(cause != null) {
                        throw cause;
                    }
                    return Boolean.FALSE;
                }

                // Each pass claims a fresh position, and the segment id and cell come from it. For
                // example, with a segment size of 32, position 70 gives segment 2 and cell 6.
                long position = BufferedChannel.receiversUpdater.getAndIncrement(channel);
                long segmentSize = ChannelSymbols.SEGMENT_SIZE;
                long segmentId = position / segmentSize;
                int cell = (int)(position % segmentSize);
                Segment current;
                if(segment.id != segmentId) {
                    current = channel.findSegment(segmentId, segment);
                    // On a null from findSegment this position is abandoned and the loop claims
                    // the next one.
                    if(current == null) {
                        continue;
                    }
                } else {
                    current = segment;
                }

                // The first attempt passes a null waiter: RETRY moves on to a new position,
                // SUSPEND leads to waiting, and any other value is the element.
                Object result = channel.updateCellReceive(current, cell, position, null);
                NamedMarker success = ChannelSymbols.SUCCESS;
                if(result != success) {
                    NamedMarker retry = ChannelSymbols.RETRY;
                    if(result == retry) {
                        // The segment is released only when the senders counter has already moved
                        // past this position.
                        if(position < channel.sendersCounter()) {
                            current.release();
                        }

                        segment = current;
                        continue;
                    }

                    if(result == ChannelSymbols.SUSPEND) {
                        // No element is ready yet: register this receiver as the waiter and suspend.
                        CancellableTask waiter = UpdateUtils.claimReusableTask(Intercepted.intercept(completion));
                        suspend: {
                            try {
                                // The continuation is stored before the cell update that publishes
                                // this receiver, so an onCancellation reaching it through the cell
                                // already finds the waiter.
                                this.continuation = waiter;
                                Object next = channel.updateCellReceive(current, cell, position, this);
                                // SUCCESS means the receiver now sits in the cell; the waiter is
                                // handed its segment and cell, and control falls through to
                                // getResult.
                                if(next == success) {
                                    this.onCancellation(current, cell);
                                } else {
                                    Boolean hasNext;
                                    if(next == retry) {
                                        if(position < channel.sendersCounter()) {
                                            current.release();
                                        }

                                        // This retry restarts from the channel's current receive
                                        // segment and keeps passing this receiver as the waiter.
                                        Segment retrySegment = BufferedChannel.receiveSegmentRef.get(channel);

                                        while(true) {
                                            if(channel.closedFor(UnsafeAccess.UNSAFE.getLongVolatile(channel, BufferedChannel.closeStatusOffset), true)) {
                                                CancellableTask pending = this.continuation;
                                                // getClass forces a NullPointerException if no
                                                // waiter is stored.
                                                pending.getClass();
                                                this.continuation = null;
                                                this.state = ChannelSymbols.CLOSED;
                                                Throwable cause = channel.getCloseCause();
                                                if(cause == null) {
                                                    pending.resumeWith(Boolean.FALSE);
                                                    break suspend;
                                                }

                                                // Either branch resumes the waiter directly and
                                                // breaks out of the labelled block, skipping
                                                // completeResume below; a cause is delivered as a
                                                // Failure rather than thrown.
                                                pending.resumeWith(new Failure(cause));
                                                break suspend;
                                            }

                                            long nextPosition = BufferedChannel.receiversUpdater.getAndIncrement(channel);
                                            long nextSegmentSize = ChannelSymbols.SEGMENT_SIZE;
                                            long nextSegmentId = nextPosition / nextSegmentSize;
                                            int nextCell = (int)(nextPosition % nextSegmentSize);
                                            Segment nextSegment;
                                            if(retrySegment.id != nextSegmentId) {
                                                nextSegment = channel.findSegment(nextSegmentId, retrySegment);
                                                if(nextSegment == null) {
                                                    continue;
                                                }
                                            } else {
                                                nextSegment = retrySegment;
                                            }

                                            Object retried = channel.updateCellReceive(nextSegment, nextCell, nextPosition, this);
                                            if(retried == ChannelSymbols.SUCCESS) {
                                                this.onCancellation(nextSegment, nextCell);
                                                break suspend;
                                            }

                                            if(retried == ChannelSymbols.RETRY) {
                                                if(nextPosition < channel.sendersCounter()) {
                                                    nextSegment.release();
                                                }

                                                retrySegment = nextSegment;
                                                continue;
                                            }

                                            if(retried == ChannelSymbols.SUSPEND) {
                                                // A SUSPEND here is treated as an illegal state
                                                // rather than waiting again.
                                                throw new IllegalStateException("unexpected");
                                            }

                                            // Any other value is an element taken without waiting:
                                            // it is stored, the waiter is cleared, and true is
                                            // reported through completeResume below.
                                            nextSegment.release();
                                            this.state = retried;
                                            this.continuation = null;
                                            hasNext = Boolean.TRUE;
                                            break;
                                        }
                                    } else {
                                        current.release();
                                        this.state = next;
                                        this.continuation = null;
                                        hasNext = Boolean.TRUE;
                                    }

                                    // Resumes the suspended waiter with the outcome, using the
                                    // waiter's own resume token.
                                    waiter.completeResume(hasNext, waiter.resumeToken, null);
                                }
                            } catch (Throwable failure) {
                                // On any failure the waiter is cancelled before the error
                                // propagates, so it is not left pending.
                                waiter.cancelOnFailure();
                                throw failure;
                            }
                        }

                        // Reached after every suspend path, including the labelled breaks; the
                        // waiter's getResult supplies the caller's return value.
                        return waiter.getResult();
                    }

                    // An element was taken on the first attempt, so the segment is released and
                    // true is returned without suspending.
                    current.release();
                    this.state = result;
                    return true;
                }

                // With a null waiter, SUCCESS is not expected, so this throws.
                Errors.checkFailed("unreachable");
                return null;
            }
        } catch (Throwable thrown) {
            // Close causes and failures from the suspend path leave receive through this unchecked
            // rethrow and keep their original type.
            throw rethrowUnchecked(thrown);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable e) throws T {
        throw (T) e;
    }
}
