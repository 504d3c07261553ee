/*
 * Runs each submitted job on a cached pool and races it against a deadline on a single scheduler
 * thread; whichever finishes first delivers the result to the job's callback through its
 * JobHandle. Every handle is kept in live so close can cancel outstanding jobs before both
 * executors are shut down.
 */
package unnamed;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/** Runs jobs on "-network" threads, each with a deadline on the "-network-deadline" thread. */
public final class TimeoutScheduler {
    public final ExecutorService pool = Executors.newCachedThreadPool(new VpnThreadFactory(1));
    public final ScheduledExecutorService deadlines = Executors.newSingleThreadScheduledExecutor(new VpnThreadFactory(3));
    public final Set<JobHandle> live = ConcurrentHashMap.newKeySet();

    // The callback gets new Result(value or Failure); at the deadline the job is cancelled and
    // the callback gets a Failure(TimeoutException).
    public JobHandle submit(long timeoutMs, Transformer work, Transformer callback) {
        final JobHandle handle = new JobHandle(this, callback);
        live.add(handle);
        // The deadline is scheduled before the work is submitted, so with a tiny timeout it can
        // fire while future is still null; hence the null check.
        handle.deadline = deadlines.schedule(() -> {
            handle.context.cancel();
            handle.complete(new Failure(new TimeoutException()));
            if (handle.future != null) handle.future.cancel(true);
        }, timeoutMs, TimeUnit.MILLISECONDS);
        handle.future = pool.submit(new CallableTask(handle, this, work));
        return handle;
    }

    public void close() {
        for (JobHandle handle : live) handle.cancel();
        pool.shutdownNow();
        deadlines.shutdownNow();
    }
}
