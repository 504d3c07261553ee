/*
 * Turns connectivity callbacks into tasks queued on the VPN service: capability changes become
 * CapabilitiesChangedTask, and lost networks become DeferredAction with code 0.
 */
package unnamed;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import com.renrazo.android.RenraZoVpnService;

public final class NetworkListener extends ConnectivityManager.NetworkCallback {
    public final RenraZoVpnService service;

    public NetworkListener(RenraZoVpnService service) {
        super();
        this.service = service;
    }

    @Override
    public final void onCapabilitiesChanged(final Network network, final NetworkCapabilities networkCapabilities) {
        final RenraZoVpnService service = this.service;
        // Throws NullPointerException on null arguments before anything is queued.
        network.getClass();
        networkCapabilities.getClass();
        // The capabilities are copied so the queued task works on its own snapshot, not on the
        // callback's argument.
        service.enqueue(new CapabilitiesChangedTask(service, network, new NetworkCapabilities(networkCapabilities)));
    }

    @Override
    public final void onLost(final Network network) {
        final RenraZoVpnService service = this.service;
        network.getClass();
        service.enqueue(new DeferredAction(0, service, network));
    }
}
