/*
 * Pairs a coroutine context with an array sized by count, whose slots start null and hold values
 * saved for that context.
 */
package unnamed;

import kotlin.coroutines.CoroutineContext;

/** The thread-context values saved while a coroutine runs (kotlinx ThreadState). */
public final class ThreadContextState {
    public final CoroutineContext context;
    public final Object[] elements;

    public ThreadContextState(int count, CoroutineContext context) {
        this.context = context;
        this.elements = new Object[count];
    }
}
