/*
 * Returns the continuation unchanged, so resuming the result resumes the original directly.
 */
package unnamed;

/**
 * A continuation's intercepted form. Nothing in this tree wraps continuations for a dispatcher,
 * so each is its own intercepted form.
 */
public abstract class Intercepted {
    public static ResultSink intercept(ResultSink continuation) {
        return continuation;
    }
}
