/*
 * Wraps a failure cause. handled is set true when CancellableTask cancels and false when it
 * resumes with a Failure.
 */
package unnamed;

/** A coroutine result that is an exception (kotlinx CompletedExceptionally). */
public final class ExceptionalState {
    public final Throwable cause;
    public final boolean handled;

    public ExceptionalState(Throwable cause, boolean handled) {
        this.cause = cause;
        this.handled = handled;
    }
}
