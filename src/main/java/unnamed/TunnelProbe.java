/*
 * Runs as job work: any mode other than 1 delegates to SingletonLists.fetchStatus, while mode 1
 * times one request to the ping path and pairs the service's active network with the measured
 * times.
 */
package unnamed;

import android.content.Context;
import android.net.Network;

import com.renrazo.android.RenraZoVpnService;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Job work. Mode 1: one request over the default route, i.e. through the tunnel, giving the
 * service's network and the probe's times. Mode 3: the background inbox fetch, announcing news.
 */
public final class TunnelProbe implements Transformer {
    public final int mode;
    public final Object owner;

    public TunnelProbe(int mode, Object owner) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final Object transform(Object context) {
        TaskContext ctx = (TaskContext) context;
        try {
            if (mode != 1) {
                return SingletonLists.fetchStatus((Context) owner, true, ctx);
            }
            // The network is only reported in the result; openConnection below is not bound to it.
            Network network = ((RenraZoVpnService) owner).activeNetwork;
            if (network == null) {
                Errors.checkFailed("network_unavailable");
            }
            // All three timestamps come from nanoTime in milliseconds, so wall-clock changes don't
            // skew them; for start 1000, connected 1040 and end 1100 the result holds latency 60
            // and firstRequestMs 100.
            long start = System.nanoTime() / 1000000L;
            HttpURLConnection connection = (HttpURLConnection) new URL(ApiClient.baseUrl + "/mobile/v1/ping/").openConnection();
            try {
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                connection.setRequestProperty("User-Agent", "ExampleApp-Android/0.2.0");
                connection.connect();
                long connected = System.nanoTime() / 1000000L;
                int status = connection.getResponseCode();
                long end = System.nanoTime() / 1000000L;
                ctx.checkActive();
                // Only 2xx passes: 204 / 100 is 2, while 301 gives 3 and throws.
                if (status / 100 != 2) throw new ApiException("tunnel_check_failed", status);
                return new KeyValue(network, new TunnelInfo(end - connected, end - start));
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            // transform declares no checked exceptions, so rethrow lets an IOException leave
            // unwrapped.
            throw TunnelProbe.<RuntimeException>rethrow(e);
        }
    }

    // Rethrows checked exceptions unwrapped, so the failure keeps its type.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
