/*
 * Base for continuations that resume through a dispatcher and also run as tasks. Its reusable
 * field is read and swapped by offset through Unsafe, as CancellableTask does when it takes the
 * claim.
 */
package unnamed;

/**
 * A continuation that resumes through a Dispatcher (kotlinx DispatchedContinuation). reusable
 * holds a reusable CancellableTask, the REUSABLE_CLAIMED claim, or a cancellation cause.
 */
public abstract class DispatchedResumable implements ResultSink, Runnable {
    /**
     * Raw field offset used for Unsafe volatile reads and getAndSet on reusable.
     */
    public static final long REUSABLE_OFFSET = UnsafeAccess.offset(DispatchedResumable.class, "reusable");
    public volatile Object reusable;
    public Dispatcher dispatcher;
    public ContinuationFrame continuation;
    public Object countOrElement;
    public Object state;
    public int resumeMode;

    public abstract void cancelCompletedResult(Object state, Throwable cause);

    public abstract void handleFatalException(Throwable exception, Throwable cause);
}
