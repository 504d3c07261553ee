/*
 * Gives each new listener one empty initial state, on the calling thread, and keeps no reference
 * to it.
 */
package unnamed;

import android.content.Context;
import kotlin.collections.EmptyList;

public final class StatusProvider implements Provider {

    @Override
    public void removeListener(LayoutCallback callback) { }

    @Override
    public void addListener(Context context, java.util.concurrent.Executor executor, LayoutCallback callback) {
        callback.accept(new InitialState(EmptyList.INSTANCE));
    }

}
