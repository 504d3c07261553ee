package unnamed;

import kotlin.coroutines.CoroutineContext;

/**
 * Accepts a result through resume. getContext supplies the context it runs in.
 */
public interface ResultSink {
    CoroutineContext getContext();
    void resume(Object value);
}
