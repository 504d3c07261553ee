/*
 * Completes a PKCE sign-in from a redirect Uri. It reads the saved verifier, state and timestamp
 * from the activity's store and returns without notifying anyone on a missing state, an expired or
 * blank verifier, or a state mismatch. Otherwise it posts the code and verifier to the token
 * endpoint. The response is applied through an update on the store only if the activity's request
 * counter still equals the generation captured at construction. Listeners then receive signedIn,
 * or an error carrying the API message or service_unavailable.
 */
package unnamed;

import android.net.Uri;

import com.renrazo.android.MainActivity;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.Map;

import org.json.JSONObject;
import java.nio.charset.StandardCharsets;

public final class PkceTokenExchange implements Runnable {
    public final MainActivity activity;
    public final Uri uri;
    public final long generation;

    public PkceTokenExchange(MainActivity activity, Uri uri, long generation) {
        this.activity = activity;
        this.uri = uri;
        this.generation = generation;
    }

    @Override
    public final void run() {
        MainActivity activity = this.activity;
        Uri uri = this.uri;

        try {
            SettingsStore store = activity.store;
            if (store == null) {
                Checks.throwUninitialized("store");
                throw null;
            }

            JSONObject saved = store.read();
            String state = uri.getQueryParameter("state");
            if (state == null) {
                return;
            }

            String verifier = saved.optString("pkce_verifier");
            long age = System.currentTimeMillis() - saved.optLong("pkce_time", 0L);
            // age is in milliseconds, so the verifier is accepted only between 0 and 900000 ms (15
            // minutes) after saving. A clock set backwards makes age negative, which is rejected.
            if (0L > age || age >= 900001L) {
                return;
            }

            if (StringUtils.isBlank(verifier)) {
                return;
            }

            Charset charset = StandardCharsets.UTF_8;
            byte[] stateBytes = state.getBytes(charset);
            String expectedState = saved.optString("pkce_state");
            byte[] expectedBytes = expectedState.getBytes(charset);
            // Constant-time comparison of the returned and stored state
            if (!MessageDigest.isEqual(stateBytes, expectedBytes)) {
                return;
            }

            JSONObject response = ApiClient.request("/mobile/v1/token/", null, (new JSONObject()).put("code", uri.getQueryParameter("code")).put("code_verifier", verifier), null, null, 26);
            long current = activity.requestCounter.get();
            long generation = this.generation;
            // The counter has moved past this generation. The thrown exception is caught below and
            // reported as service_unavailable.
            if (current != generation) {
                throw new IllegalStateException("Check failed.");
            }

            activity.mainHandler.post(new ActivityRunnable(activity, 3));
            UpdateUtils.clearUpdate(activity);

            SettingsStore settings = activity.store;
            if (settings == null) {
                Checks.throwUninitialized("store");
                throw null;
            }

            settings.update(new UpdateAction(activity, generation, response, 3));
            Map signedIn = Collections.singletonMap("type", "signedIn");
            VpnState.notifyListeners(signedIn);
        } catch (ApiException error) {
            VpnState.notifyListeners(MapUtils.mapOf(new KeyValue("type", "error"), new KeyValue("code", error.message)));
        } catch (Exception error) {
            VpnState.notifyListeners(MapUtils.mapOf(new KeyValue("type", "error"), new KeyValue("code", "service_unavailable")));
        }
    }
}
