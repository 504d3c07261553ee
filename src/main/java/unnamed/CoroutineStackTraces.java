/*
 * Sets RECOVERY_ENABLED to 0 when the class loads, and in the same static block works out several
 * class names used for stack traces. Each name lookup is wrapped so that a thrown error becomes a
 * Failure, which then selects a fixed fallback name. The block stores nothing except that
 * constant.
 */
package unnamed;

public abstract class CoroutineStackTraces {
    public static final int RECOVERY_ENABLED;

    static {
        RECOVERY_ENABLED = 0;
        Throwable exception = new Exception();
        String simpleName = SingletonLists.class.getSimpleName();
        StackTraceElement element = exception.getStackTrace()[0];
        new StackTraceElement("_COROUTINE.".concat(simpleName), "_", element.getFileName(), element.getLineNumber());
        // Resolve class names with fallbacks; the results are not used further.
        Object canonicalName;
        try {
            canonicalName = ContinuationFrame.class.getCanonicalName();
        } catch (Throwable e) {
            canonicalName = new Failure(e);
        }
        // If getCanonicalName threw, exceptionOrNull is non-null and the fixed name is used;
        // otherwise the resolved name is cast back to String.
        String baseContinuationClassName = (String) (Result.exceptionOrNull(canonicalName) != null
                ? "kotlin.coroutines.jvm.internal.BaseContinuationImpl"
                : canonicalName);
        Object ownCanonicalName;
        try {
            ownCanonicalName = CoroutineStackTraces.class.getCanonicalName();
        } catch (Throwable e) {
            ownCanonicalName = new Failure(e);
        }
        String stackTraceRecoveryClassName = (String) (Result.exceptionOrNull(ownCanonicalName) != null
                ? "kotlinx.coroutines.internal.StackTraceRecoveryKt"
                : ownCanonicalName);
    }
}
