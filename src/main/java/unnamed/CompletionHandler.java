/*
 * Bridges a finished job to a CancellableTask. transform treats its argument as a Throwable and
 * hands it to handle, which cancels the task with the job's own cancellation exception rather than
 * with that argument. For a reusable task, handle first inspects the reusable slot of its
 * DispatchedResumable delegate through Unsafe compare-and-swap loops.
 */
package unnamed;

import java.util.concurrent.CancellationException;
import kotlin.Unit;

public final class CompletionHandler extends JobHandlerBase
{
    public final CancellableTask continuation;

    public CompletionHandler(CancellableTask continuation)
    {
        this.continuation = continuation;
    }

    @Override
    public final Object transform(Object value)
    {
        this.handle((Throwable) value);
        return Unit.INSTANCE;
    }

    @Override
    public final void handle(Throwable throwable)
    {
        CancellationException exception = this.getJob().cancellationException();
        CancellableTask continuation = this.continuation;
        NamedMarker claimed = UpdateUtils.REUSABLE_CLAIMED;
        // If the slot holds the claimed marker, the exception is stored there and handle returns
        // without cancelling. If the slot already holds a Throwable, nothing is done. Any other
        // value is swapped for null and cancellation proceeds. A failed swap retries while the
        // slot is unchanged and otherwise rereads it from the top.
        if (continuation.isReusable())
        {
            ResultSink delegate = continuation.delegate;
            delegate.getClass();
            DispatchedResumable dispatched = (DispatchedResumable) delegate;
            long offset = DispatchedResumable.REUSABLE_OFFSET;
            retry:
            while (true)
            {
                Object state = UnsafeAccess.UNSAFE.getObjectVolatile(dispatched, offset);
                Object current;
                if (Checks.areEqual(state, claimed))
                {
                    do
                    {
                        if (UnsafeAccess.UNSAFE.compareAndSwapObject(dispatched, DispatchedResumable.REUSABLE_OFFSET, claimed, exception))
                        {
                            return;
                        }

                        current = UnsafeAccess.UNSAFE.getObjectVolatile(dispatched, offset);
                    } while (current == claimed);
                } else {
                    if (state instanceof Throwable)
                    {
                        return;
                    }

                    do
                    {
                        if (UnsafeAccess.UNSAFE.compareAndSwapObject(dispatched, DispatchedResumable.REUSABLE_OFFSET, state, null))
                        {
                            break retry;
                        }

                        current = UnsafeAccess.UNSAFE.getObjectVolatile(dispatched, offset);
                    } while (current == state);
                }
            }
        }
        continuation.cancel(exception);
        if (!continuation.isReusable())
        {
            continuation.detachChild();
        }
    }
}
