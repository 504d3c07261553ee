/*
 * Provides a default dispatcher that hands every block to the common ForkJoinPool and ignores the
 * context.
 */
package unnamed;

import java.util.concurrent.ForkJoinPool;

import kotlin.coroutines.CoroutineContext;

/** The default dispatcher: runs tasks on the common fork-join pool (kotlinx Dispatchers.Default). */
public abstract class DispatcherHolder {
    public static final Dispatcher DEFAULT = new Dispatcher() {
        @Override
        public void dispatch(CoroutineContext context, Runnable block) {
            ForkJoinPool.commonPool().execute(block);
        }
    };
}
