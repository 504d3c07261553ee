package unnamed;

import kotlin.coroutines.CoroutineContext;

/**
 * Accepts a result through resume. getPending supplies the context it runs in.
 */
public interface ResultSink {
    CoroutineContext getPending();
    void resume(Object value);
}
