/*
 * Runs queued blocks on an underlying dispatcher while letting at most parallelism workers run at
 * once. dispatch enqueues a block and starts a worker only when a slot is free. pollTask gives a
 * worker its next block, or frees its slot once the queue is empty. runningWorkers is read through
 * Unsafe, changed through the updater, and always changed under lock.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

import kotlin.coroutines.CoroutineContext;

import sun.misc.Unsafe;

public final class LimitedDispatcher extends Dispatcher implements SerialDispatcher  {

    public final Dispatcher dispatcher;
    public final int parallelism;
    public final TaskQueue taskQueue;
    public final Object lock;
    private volatile int runningWorkers;
    public final static AtomicIntegerFieldUpdater runningWorkersUpdater = AtomicIntegerFieldUpdater.newUpdater(LimitedDispatcher.class, "runningWorkers");
    public final static long runningWorkersOffset;

    public LimitedDispatcher(Dispatcher dispatcher, int parallelism) {
        this.dispatcher = dispatcher;
        this.parallelism = parallelism;

        this.taskQueue = new TaskQueue();
        this.lock = new Object();
    }

    @Override
    public void dispatch(CoroutineContext context, Runnable block) {
        // The block is enqueued before the count is read, so a worker that finds no task still
        // sees this block when pollTask checks the size under the lock.
        this.taskQueue.add(block);
        Unsafe unsafe = UnsafeAccess.UNSAFE;
        if (unsafe.getIntVolatile(this, runningWorkersOffset) < this.parallelism) {
            synchronized (this.lock) {
                // The count is checked again under the lock so that two callers cannot both take
                // the last slot; with parallelism 2 and one worker running, only one of them
                // raises the count to 2.
                if (unsafe.getIntVolatile(this, runningWorkersOffset) >= this.parallelism) {
                    return;
                }
                runningWorkersUpdater.incrementAndGet(this);
            }
            // If no task is left, pollTask has already given back the slot taken just above.
            Runnable task = pollTask();
            if (task != null) {
                this.dispatcher.dispatch(this, new DispatchedTask(this, task));
            }
        }
    }

    public Runnable pollTask() {
        while (true) {
            Runnable task = (Runnable) this.taskQueue.poll();
            if (task != null) {
                return task;
            }
            synchronized (this.lock) {
                // A worker gives up its slot before checking the queue; if a block arrived in
                // between, it takes the slot back and polls again instead of leaving that block
                // waiting.
                runningWorkersUpdater.decrementAndGet(this);
                if (this.taskQueue.size() == 0) {
                    return null;
                }
                runningWorkersUpdater.incrementAndGet(this);
            }
        }
    }

    static {
        try {
            runningWorkersOffset = UnsafeAccess.UNSAFE.objectFieldOffset(LimitedDispatcher.class.getDeclaredField("runningWorkers"));
        }
        catch (Throwable th) {
            throw rethrow(th);
        }
    }

    // Rethrows the throwable unchanged, also when it is checked
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
