/*
 * Runs on the service's executor and either stops the VPN with reason disconnected or marks the
 * service running and forces a reconnect; every mode other than 0 connects.
 */
package unnamed;

import com.renrazo.android.RenraZoVpnService;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/** A service action run on its executor: mode 0 disconnects, mode 1 starts connecting. */
public final class ActionTask implements Function0 {
    public final int mode;
    public final RenraZoVpnService service;

    public ActionTask(int mode, RenraZoVpnService service) {
        this.mode = mode;
        this.service = service;
    }

    @Override
    public final Object invoke() {
        if (mode == 0) {
            service.stopVpn("disconnected", null);
        } else {
            // reconnect does nothing while running is false; force replaces an attempt in flight.
            service.running = true;
            service.reconnect(true);
        }
        return Unit.INSTANCE;
    }
}
