/*
 * Stores a network's updated capabilities in the VPN service and then has the service re-evaluate
 * its networks, capturing all three values so the work can run later as a Function0.
 */
package unnamed;

import android.net.Network;
import android.net.NetworkCapabilities;

import com.renrazo.android.RenraZoVpnService;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/** Records a network's new capabilities, then lets the service pick its best network again. */
public final class CapabilitiesChangedTask implements Function0 {
    public final RenraZoVpnService service;
    public final Network network;
    public final NetworkCapabilities capabilities;

    public CapabilitiesChangedTask(RenraZoVpnService service, Network network, NetworkCapabilities capabilities) {
        this.service = service;
        this.network = network;
        this.capabilities = capabilities;
    }

    @Override
    public final Object invoke() {
        // Tracking comes first so that onNetworkChanged sees the new capabilities.
        service.trackNetwork(network, capabilities);
        service.onNetworkChanged();
        return Unit.INSTANCE;
    }
}
