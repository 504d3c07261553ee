/*
 * Declares a single accessor that returns a coroutine context from implementers.
 */
package unnamed;

import kotlin.coroutines.CoroutineContext;

public interface ConfigSource {
    CoroutineContext getProvider();
}
