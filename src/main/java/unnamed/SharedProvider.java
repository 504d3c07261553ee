/*
 * Answers each addListener call right away with a single layout state. The callback runs on the
 * calling thread; the executor argument is not used. No callback is kept, so there is nothing to
 * remove.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The sidecar backend: each new listener gets the window's folds and hinges (none without the
 * extension or an activity). Later layout changes are not reported.
 */
public final class SharedProvider implements Provider {
    public static volatile SharedProvider instance;
    public static final ReentrantLock lock = new ReentrantLock();
    /**
     * When this is null, every listener receives an empty feature list.
     */
    public final Extension extension;

    public SharedProvider(Extension extension) {
        this.extension = extension;
    }

    @Override
    public void addListener(Context context, Executor executor, LayoutCallback callback) {
        // Features are read only for an Activity context; any other context gets an empty list.
        List features = extension != null && context instanceof Activity
                ? extension.displayFeatures((Activity) context) : Collections.emptyList();
        callback.accept(new InitialState(features));
    }

    @Override
    public void removeListener(LayoutCallback callback) {
    }
}
