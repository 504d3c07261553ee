/*
 * One holder per thread, reached through currentLoop; the use count and queue are plain fields, so
 * each thread updates only its own.
 */
package unnamed;

/**
 * This thread's loop for unconfined resumes (kotlinx EventLoop): useCount counts unconfined runs in
 * steps of 2^32, and resumes arriving during one wait in queue.
 */
public final class LoopHolder {
    /**
     * withInitial gives each thread its own holder on first access, so currentLoop never returns
     * null.
     */
    private static final ThreadLocal<LoopHolder> LOOP = ThreadLocal.withInitial(LoopHolder::new);
    public long useCount;
    public TaskQueue queue;

    public static LoopHolder currentLoop() {
        return LOOP.get();
    }

    public void incrementUseCount(boolean unconfined) {
        // An unconfined use adds 1<<32 to the high half and any other use adds 1 to the low half,
        // e.g. one of each gives 4294967297.
        useCount += unconfined ? 4294967296L : 1L;
    }

    public void decrementUseCount() {
        useCount -= 4294967296L;
    }

    // Runs one queued resume; false when there is none.
    public boolean processUnconfinedEvent() {
        // queue may be null if nothing has assigned it, in which case there is nothing to run.
        Runnable next = queue == null ? null : (Runnable) queue.pollFirst();
        if (next == null) return false;
        next.run();
        return true;
    }
}
