/*
 * Holds one channel target and an atomic slot for its current value; the static instance is
 * whatever was last stored, and getInstance returns null before any store.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReference;

/** An event channel's listen state (Flutter EventChannel's stream handler): the current sink and its channel; also FlutterInjector's holder. */
public final class UpdateState {
    public static volatile UpdateState instance;
    public final AtomicReference reference = new AtomicReference();
    public final StreamChannel target;
    public Object component;

    public UpdateState(StreamChannel target) {
        this.target = target;
    }

    public static UpdateState getInstance() {
        return instance;
    }
}
