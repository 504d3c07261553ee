/*
 * Drains a LimitedDispatcher's queue on one worker. Each task's failure goes to the thread's
 * uncaught exception handler, so one failing task does not end the loop.
 */
package unnamed;

/**
 * A LimitedDispatcher worker: runs tasks until the queue is empty, and after every 16 hands itself
 * back to the underlying dispatcher so other work gets a turn.
 */
public final class DispatchedTask implements Runnable {
    public final LimitedDispatcher owner;
    public Runnable current;

    public DispatchedTask(LimitedDispatcher owner, Runnable current) {
        this.owner = owner;
        this.current = current;
    }

    @Override
    public void run() {
        int ran = 0;
        while (true) {
            try {
                current.run();
            } catch (Throwable t) {
                Thread thread = Thread.currentThread();
                thread.getUncaughtExceptionHandler().uncaughtException(thread, t);
            }
            Runnable next = owner.pollTask();
            if (next == null) return;
            current = next;
            // Example: with 20 tasks queued, tasks 1 to 16 run and task 17 is already polled and
            // held in current. It runs first when the dispatcher runs this worker again.
            if (++ran >= 16) {
                owner.dispatcher.dispatch(owner, this);
                return;
            }
        }
    }
}
