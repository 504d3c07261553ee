/*
 * A source of window layout updates that callbacks register with and unregister from.
 */
package unnamed;

import android.content.Context;

import java.util.concurrent.Executor;

/** A window layout backend (androidx.window WindowBackend). */
public interface Provider {
    /**
     * Callbacks are run on the given executor for the given context's window.
     */
    void addListener(Context context, Executor executor, LayoutCallback callback);

    void removeListener(LayoutCallback callback);
}
