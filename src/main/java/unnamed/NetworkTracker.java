/*
 * The map's insertion order breaks ties between networks of the same kind.
 */
package unnamed;

import android.net.Network;

import java.util.LinkedHashMap;
import java.util.Map;

/** The usable networks in the order they appeared, each mapped to whether it is Wi-Fi. */
public final class NetworkTracker {
    public final LinkedHashMap<Network, Boolean> networks = new LinkedHashMap<>();

    // The first Wi-Fi network, else the first network, else null.
    public Network getBestNetwork() {
        // Wi-Fi wins over order: a non-Wi-Fi network added first still loses to a later Wi-Fi one.
        for (Map.Entry<Network, Boolean> entry : networks.entrySet()) {
            if (entry.getValue()) return entry.getKey();
        }
        // The fallback is the oldest entry.
        return networks.isEmpty() ? null : networks.keySet().iterator().next();
    }
}
