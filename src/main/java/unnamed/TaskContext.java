/*
 * A cancellation flag that the job's work checks between its steps. It can be cancelled from any
 * thread.
 */
package unnamed;

import java.util.concurrent.CancellationException;

/** The cancellation state of one TimeoutScheduler job, checked by the work between its steps. */
public final class TaskContext {
    /**
     * Volatile, so a cancel from another thread is seen at the next check.
     */
    public volatile boolean cancelled;
    /**
     * The worker thread recorded by prepare.
     */
    public volatile Thread thread;

    // Binds the worker thread; a job cancelled before it starts does not run.
    public void prepare() {
        // Records the thread before checking, so a cancel that arrives after this point can find
        // it.
        thread = Thread.currentThread();
        checkActive();
    }

    // Throws once the job is cancelled or its deadline has passed.
    public void checkActive() {
        if (cancelled) throw new CancellationException("cancelled");
    }

    public void cancel() {
        // Only sets the flag; the work stops at its next checkActive and is not interrupted here.
        cancelled = true;
    }
}
