/*
 * Anything that exposes a coroutine context.
 */
package unnamed;

import kotlin.coroutines.CoroutineContext;

/** A coroutine scope (kotlinx CoroutineScope). */
public interface ScopeOwner {
    CoroutineContext scopeContext();
}
