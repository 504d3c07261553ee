/*
 * Base for dispatchers, registered under the interceptor key, so a context holds at most one of
 * them.
 */
package unnamed;

import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlin.coroutines.ContinuationInterceptor;
import kotlin.coroutines.CoroutineContext;

/** Runs coroutine tasks (kotlinx CoroutineDispatcher); in a context it is the interceptor element. */
public abstract class Dispatcher extends AbstractCoroutineContextElement {
    public Dispatcher() {
        super(ContinuationInterceptor.Key);
    }

    public boolean isDispatchNeeded() {
        // By default every resume goes through dispatch.
        return true;
    }

    public abstract void dispatch(CoroutineContext context, Runnable block);
}
