// Stand-in for the device's per-network DNS under Robolectric (a shadow of android.net.Network):
// there Network.openConnection fails on libcore's InetAddress.getAllByNameOnNet; this resolves
// through the JVM instead. Registered in robolectric.properties.
package standin;

import android.net.Network;

import java.net.InetAddress;
import java.net.UnknownHostException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNetwork;

@Implements(Network.class)
public class ShadowBoundNetwork extends ShadowNetwork {
    @Implementation
    protected InetAddress[] getAllByName(String host) throws UnknownHostException {
        return InetAddress.getAllByName(host);
    }
}
