/*
 * Supplies the keys used to look up the job and the interceptor in a coroutine context.
 */
package unnamed;

import kotlin.coroutines.ContinuationInterceptor;
import kotlin.coroutines.CoroutineContext;

/** Keys of the context elements UpdateUtils looks up: the job and the interceptor. */
public abstract class ContextKeys {
    /**
     * A fresh anonymous key, so only elements that return this very object as their key match it.
     */
    public static final CoroutineContext.Key<CoroutineContext.Element> JOB = new CoroutineContext.Key<CoroutineContext.Element>() {
    };
    public static final CoroutineContext.Key<ContinuationInterceptor> INTERCEPTOR = ContinuationInterceptor.Key;
}
