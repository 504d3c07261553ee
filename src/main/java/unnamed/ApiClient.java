/*
 * Performs one blocking HTTP exchange and returns the parsed JSON object, or throws. Cancellation
 * is checked before connecting and after the body is read, so a cancelled task neither starts a
 * request nor uses its reply. Any status outside 2xx becomes an ApiException with the server's
 * error code or a fallback, and every failure, checked ones included, leaves unwrapped.
 */
package unnamed;

import android.net.Network;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * The server client: GET when body is null, else POST JSON, with the token as a bearer header,
 * over network when one is given. The int is a Kotlin default-argument mask; null means absent.
 */
public final class ApiClient {
    /**
     * Volatile, so a change of base, like the one the example host makes, is seen by requests on
     * every thread.
     */
    public static volatile String baseUrl = "https://vendor.example";

    public static JSONObject request(String path, String token, JSONObject body, Network network, TaskContext ctx, int mask) {
        try {
            if (ctx != null) ctx.checkActive();
            URL url = new URL(baseUrl + path);
            HttpURLConnection conn = (HttpURLConnection) (network != null ? network.openConnection(url) : url.openConnection());
            try {
                // 15 s to connect and 20 s for each read; a server that stalls shows up as a
                // SocketTimeoutException.
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(20000);
                conn.setRequestProperty("User-Agent", "ExampleApp-Android/0.2.0");
                conn.setRequestProperty("Accept", "application/json");
                if (token != null) conn.setRequestProperty("Authorization", "Bearer " + token);
                if (body != null) {
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/json");
                    try (OutputStream out = conn.getOutputStream()) {
                        out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                    }
                }
                int status = conn.getResponseCode();
                // HttpURLConnection throws from getInputStream on error statuses, so their body is
                // read from the error stream, which may be null.
                InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                if (in != null) {
                    try (InputStream stream = in) {
                        byte[] buffer = new byte[8192];
                        // Reads until read returns -1; with an 8192-byte buffer, read blocks
                        // instead of returning 0.
                        for (int n; (n = stream.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
                    }
                }
                if (ctx != null) ctx.checkActive();
                String text = bytes.toString("UTF-8");
                // Any status outside 200 to 299 fails, including a 3xx whose body was read from
                // the input stream.
                if (status / 100 != 2) {
                    String error = null;
                    try {
                        error = new JSONObject(text).optString("error", null);
                    } catch (Exception ignored) {
                    }
                    // Example: a 503 whose body has error maintenance throws
                    // ApiException(maintenance, 503); a 401 with no usable error field gives
                    // authentication_required, and any other such status gives
                    // service_unavailable.
                    if (error == null || error.isEmpty()) error = status == 401 ? "authentication_required" : "service_unavailable";
                    throw new ApiException(error, status);
                }
                return new JSONObject(text);
            } finally {
                // The connection is released on success and on every failure path.
                conn.disconnect();
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Rethrows checked exceptions (IOException, JSONException) without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
