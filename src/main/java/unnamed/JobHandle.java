/*
 * complete and cancel race through the done flag. Whichever call wins finish removes the handle
 * from the scheduler's live set and cancels the deadline future. future and deadline are assigned
 * after construction and may still be null when either call happens.
 */
package unnamed;

import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

/** One submitted job: the first complete or cancel wins; the callback gets a Result once at most. */
public final class JobHandle {
    public final TaskContext context = new TaskContext();
    public final TimeoutScheduler scheduler;
    public final Transformer callback;
    public final AtomicBoolean done = new AtomicBoolean();
    public volatile Future<?> future;
    public volatile Future<?> deadline;

    public JobHandle(TimeoutScheduler scheduler, Transformer callback) {
        this.scheduler = scheduler;
        this.callback = callback;
    }

    // raw is the work's value or a Failure.
    public void complete(Object raw) {
        if (!finish()) return;
        callback.transform(new Result(raw));
    }

    public void cancel() {
        context.cancel();
        // The context's cancel flag is set even if complete already won, but only a winning cancel
        // interrupts the running future.
        if (finish() && future != null) future.cancel(true);
    }

    public boolean isJobActive() {
        return !context.cancelled && !done.get();
    }

    public CancellationException cancellationException() {
        return new CancellationException("cancelled");
    }

    private boolean finish() {
        // compareAndSet lets finish succeed exactly once across threads, so the callback and the
        // cleanup run at most once.
        if (!done.compareAndSet(false, true)) return false;
        scheduler.live.remove(this);
        if (deadline != null) deadline.cancel(false);
        return true;
    }
}
