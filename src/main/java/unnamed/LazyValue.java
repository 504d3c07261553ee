/*
 * getValue is synchronized, so concurrent first calls run the initializer only once.
 */
package unnamed;

import kotlin.jvm.functions.Function0;

/** A value computed once, on first use, under a lock (kotlin SynchronizedLazyImpl). */
public final class LazyValue {
    private Function0 initializer;
    private Object value;

    public LazyValue(Function0 initializer) {
        this.initializer = initializer;
    }

    public synchronized Object getValue() {
        if (initializer != null) {
            value = initializer.invoke();
            // Dropping the initializer marks the value as computed and lets the lambda be
            // collected. If the initializer throws, it stays set and runs again on the next call.
            initializer = null;
        }
        return value;
    }
}
