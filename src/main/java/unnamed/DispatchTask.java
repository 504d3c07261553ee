/*
 * Wraps a Function0 as a Runnable for the service executor. The destroyed flag is checked at run
 * time, so an action queued before the service was destroyed is dropped.
 */
package unnamed;

import com.renrazo.android.RenraZoVpnService;

import kotlin.jvm.functions.Function0;

/** Mode 1: runs a queued action on the service executor unless the service is destroyed. */
public final class DispatchTask implements Runnable {
    public final int mode;
    public final Object owner;
    public final Object action;

    public DispatchTask(int mode, Object owner, Object action) {
        this.mode = mode;
        this.owner = owner;
        this.action = action;
    }

    @Override
    public final void run() {
        if (((RenraZoVpnService) owner).destroyed) return;
        ((Function0) action).invoke();
    }
}
