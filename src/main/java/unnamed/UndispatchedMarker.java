/*
 * Holds only KEY, an anonymous key compared by identity, for finding this element in a context.
 */
package unnamed;

import kotlin.coroutines.CoroutineContext;

/** Marks a context whose coroutine was started undispatched (kotlinx UndispatchedMarker). */
public abstract class UndispatchedMarker {
    public static final CoroutineContext.Key<CoroutineContext.Element> KEY = new CoroutineContext.Key<CoroutineContext.Element>() {
    };
}
