/*
 * Base for a finished continuation state that keeps its cancellation handler.
 */
package unnamed;

/** A continuation's completed state with its cancellation handler (kotlinx CompletedContinuation). */
public abstract class CompletedEntry {
    public Object handler;
}
