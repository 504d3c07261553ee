/*
 * Builds a LayoutTracker for a Context. The tracker is backed by the provider from the lazily
 * computed store or, when that yields null, by one process-wide SharedProvider created under
 * SharedProvider.lock. That SharedProvider wraps an Extension only when the reported version is at
 * least Version.REQUIRED and the extension reports itself available; otherwise it wraps null.
 */
package unnamed;

import android.content.Context;

import java.math.BigInteger;
import java.util.concurrent.locks.ReentrantLock;

public final class CacheProvider {
    public static final CacheProvider INSTANCE = new CacheProvider();
    public static final LazyValue store;
    public static final Scheduler scheduler;

    static {
        Reflection.getKotlinClass(Tracker.class).getSimpleName();
        store = new LazyValue(WindowExtensionsProvider.INSTANCE);
        scheduler = Scheduler.DEFAULT;
    }

    public static LayoutTracker createTracker(Context context) {
        // Throws NullPointerException on a null context before any provider lookup happens.
        context.getClass();
        Provider provider = (Provider) CacheProvider.store.getValue();
        if (provider == null) {
            // Double-checked locking: the unlocked check skips the lock once the instance exists,
            // and the second check under the lock stops two threads that both passed the first
            // check from each creating one.
            if (SharedProvider.instance == null) {
                ReentrantLock lock = SharedProvider.lock;
                lock.lock();
                try {
                    if (SharedProvider.instance == null) {
                        Extension extension = null;
                        try {
                            // the extension is only used when its version is at least the required one
                            Version version = VersionUtils.getVersion();
                            if (version != null) {
                                Version required = Version.REQUIRED;
                                required.getClass();
                                Object current = version.bigInteger.getValue();
                                current.getClass();
                                BigInteger integer = (BigInteger) current;
                                Object minimum = required.bigInteger.getValue();
                                minimum.getClass();
                                // compareTo >= 0 accepts an equal version: current 5 against
                                // required 5 passes, while 4 against 5 leaves extension null.
                                if (integer.compareTo((BigInteger) minimum) >= 0) {
                                    Extension candidate = new Extension(context);
                                    if (candidate.isAvailable()) {
                                        extension = candidate;
                                    }
                                }
                            }
                        } catch (Throwable e) {}
                        // Any throwable while probing lands here with extension still null, so a
                        // SharedProvider is created anyway and later calls never probe again.
                        SharedProvider.instance = new SharedProvider(extension);
                    }
                } finally {
                    // Unlocking in finally keeps the lock from staying held if the SharedProvider
                    // constructor throws.
                    lock.unlock();
                }
            }
            // Reached both after creating the instance and when another thread already set it.
            provider = SharedProvider.instance;
            provider.getClass();
        }
        int value = ConfigHolder.VALUE;
        LayoutTracker tracker = new LayoutTracker(provider);
        CacheProvider.scheduler.getClass();
        return tracker;
    }
}
