/*
 * Holds the fixed lists of connection stages and failure kinds, and maps any thrown error to one
 * of those kinds. classify returns a KeyValue that pairs the kind with an HTTP status, and only a
 * server refusal carries a status.
 */
package unnamed;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.TimeoutException;

import javax.net.ssl.SSLException;

import org.json.JSONException;

/** The connection stages and failure kinds that diagnostics may report. */
public final class AllowedValues {
    /**
     * Kept as sets, so a stage or kind name can be checked with contains.
     */
    public static final Set<String> STAGES = new HashSet<>(Arrays.asList("idle", "waiting_for_network",
            "fetching_config", "validating_config", "creating_vpn", "starting_core", "checking_tunnel",
            "connected", "retry_wait"));
    public static final Set<String> KINDS = new HashSet<>(Arrays.asList("http", "timeout", "dns", "tls",
            "network", "cancelled", "config", "core", "permission", "unknown"));

    // The failure's kind and, for a server reply, its HTTP status.
    public static KeyValue classify(Throwable error) {
        // The order of checks matters: SocketTimeoutException, UnknownHostException and
        // SSLException are all IOExceptions, so they must come before the plain IOException
        // branch.
        String kind;
        if (error instanceof ApiException) {
            return new KeyValue("http", ((ApiException) error).code);
        } else if (error instanceof SocketTimeoutException || error instanceof TimeoutException) {
            kind = "timeout";
        } else if (error instanceof UnknownHostException) {
            kind = "dns";
        } else if (error instanceof SSLException) {
            kind = "tls";
        } else if (error instanceof IOException) {
            kind = "network";
        } else if (error instanceof CancellationException) {
            kind = "cancelled";
        } else if (error instanceof JSONException || error instanceof IllegalArgumentException) {
            kind = "config";
        } else if (error instanceof IllegalStateException) {
            // The codes Errors.checkFailed throws with.
            String code = String.valueOf(error.getMessage());
            // String.valueOf turns a null message into the text null, which falls to unknown;
            // example: the message dns_unavailable gives dns.
            kind = code.equals("core_failure") ? "core" : code.equals("permission_required") ? "permission"
                    : code.equals("dns_unavailable") ? "dns" : code.equals("network_unavailable") ? "network" : "unknown";
        } else {
            kind = "unknown";
        }
        return new KeyValue(kind, null);
    }
}
