/*
 * Fetches one endpoint with the given token over the given network, inside the job's TaskContext.
 */
package unnamed;

import android.net.Network;

/** Job work over the underlying network: mode 0 fetches the connection config, mode 1 the account. */
public final class TokenRequest implements Transformer {
    public final String token;
    public final Network network;
    public final int mode;

    public TokenRequest(String token, Network network, int mode) {
        this.token = token;
        this.network = network;
        this.mode = mode;
    }

    @Override
    public final Object transform(Object context) {
        // Any mode other than 0 selects the account path, not only 1.
        String path = mode == 0 ? "/mobile/v1/connection/" : "/mobile/v1/account/";
        return ApiClient.request(path, token, null, network, (TaskContext) context, 4);
    }
}
