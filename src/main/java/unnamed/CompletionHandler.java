package unnamed;

import java.util.concurrent.CancellationException;

/**
 * When the job completes, cancels its continuation with the job's cancellation exception.
 */
public final class CompletionHandler extends JobHandlerBase
{
    public final CancellableContinuation continuation;

    public CompletionHandler(CancellableContinuation continuation)
    {
        this.continuation = continuation;
    }

    @Override
    public final Object transform(Object value)
    {
        this.handle((Throwable) value);
        return VoidResult.INSTANCE;
    }

    @Override
    public final void handle(Throwable throwable)
    {
        CancellationException exception = this.getJob().getCancellationException();
        CancellableContinuation continuation = this.continuation;
        Marker claimed = UpdateUtils.reusableClaimedSentinel;
        // A reusable continuation first has its dispatched state settled by compare-and-swap, so a
        // concurrent claim is not lost.
        if (continuation.isReusable())
        {
            ResultSink delegate = continuation.delegate;
            delegate.getClass();
            DispatchedContinuation dispatched = (DispatchedContinuation) delegate;
            long offset = DispatchedContinuation.STATE_OFFSET;
            retry:
            while (true)
            {
                Object state = UnsafeHolder.UNSAFE.getObjectVolatile(dispatched, offset);
                Object current;
                // If the state is the claimed sentinel, the exception is swapped in. On success
                // the claimer sees the cancellation, and cancel is skipped.
                if (ProfileIo.areEqual(state, claimed))
                {
                    do
                    {
                        if (UnsafeHolder.UNSAFE.compareAndSwapObject(dispatched, DispatchedContinuation.STATE_OFFSET, claimed, exception))
                        {
                            return;
                        }

                        current = UnsafeHolder.UNSAFE.getObjectVolatile(dispatched, offset);
                    } while (current == claimed);
                } else {
                    // A stored Throwable means cancellation was already recorded, so nothing more
                    // is done.
                    if (state instanceof Throwable)
                    {
                        return;
                    }

                    do
                    {
                        // Any other state is cleared to null, then normal cancellation follows
                        // below.
                        if (UnsafeHolder.UNSAFE.compareAndSwapObject(dispatched, DispatchedContinuation.STATE_OFFSET, state, null))
                        {
                            break retry;
                        }

                        current = UnsafeHolder.UNSAFE.getObjectVolatile(dispatched, offset);
                    } while (current == state);
                }
            }
        }
        continuation.cancel(exception);
        // A reusable continuation stays attached so it can be used again.
        if (!continuation.isReusable())
        {
            continuation.detach();
        }
    }
}
