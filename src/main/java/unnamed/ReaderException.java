/*
 * A checked exception that skips capturing a stack trace, so throwing it is cheap.
 */
package unnamed;

/** Base of the reader exceptions; like zxing's, it takes no stack trace. */
public abstract class ReaderException extends Exception {
    protected static final boolean isStackTrace = false;
    protected static final StackTraceElement[] NO_TRACE = new StackTraceElement[0];

    public ReaderException() {}

    public ReaderException(Throwable cause) {
        super(cause);
    }

    /**
     * Returning this without recording the stack avoids that cost on every throw; final keeps
     * subclasses from capturing a trace again.
     */
    @Override
    public final synchronized Throwable fillInStackTrace() {
        return this;
    }
}
