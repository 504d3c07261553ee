/*
 * A callback for a background step: it either edits the stored account JSON or passes a config
 * fetch result on to the VPN service. Modes 0 and 1 refuse the edit when the activity's
 * requestCounter has moved past the generation captured when the request began, so a stale reply
 * never overwrites newer state.
 */
package unnamed;

import com.renrazo.android.MainActivity;
import com.renrazo.android.RenraZoVpnService;

import org.json.JSONObject;

import kotlin.Unit;

/**
 * Mode 0 stores a guest sign-in, mode 1 a refreshed account (both only for the current request
 * and token), mode 2 hands the config fetch result to the service.
 */
public final class AccountListener implements Transformer {
    public final Object owner;
    public final long generation;
    public final String token;
    public final Object payload;
    public final int mode;

    /**
     * Shorthand for mode 1 that puts the arguments in the order the main constructor takes.
     */
    public AccountListener(String token, MainActivity activity, long generation, JSONObject account) {
        this(activity, generation, token, account, 1);
    }

    public AccountListener(Object owner, long generation, String token, Object payload, int mode) {
        this.owner = owner;
        this.generation = generation;
        this.token = token;
        this.payload = payload;
        this.mode = mode;
    }

    @Override
    public final Object transform(Object input) {
        try {
            if (mode == 2) {
                RenraZoVpnService service = (RenraZoVpnService) owner;
                // Mode 2 has no generation check here; the generation and token are passed on to
                // ConfigFetchTask.
                service.enqueue(new ConfigFetchTask(service, generation, token, (Result) input, (ConfigFlag) payload));
                return Unit.INSTANCE;
            }
            JSONObject json = (JSONObject) input;
            // Example: a request started at generation 4, whose reply comes after another request
            // moved the counter to 5, throws and leaves the JSON unchanged.
            if (((MainActivity) owner).requestCounter.get() != generation) {
                throw new IllegalStateException("Check failed.");
            }
            if (mode == 1) {
                // A refresh is stored only while the stored token is still the one it was made
                // for.
                if (!token.equals(json.optString("token"))) {
                    throw new IllegalStateException("Check failed.");
                }
                json.put("account", payload.toString());
                return Unit.INSTANCE;
            }
            // A guest sign-in replaces the token and account and clears the connection, the
            // verification time, the PKCE fields and the inbox keys of any earlier session.
            InboxUtils.removeInboxKeys(json);
            json.put("token", token).put("account", payload.toString());
            json.remove("connection");
            json.remove("verified_at");
            json.remove("pkce_verifier");
            json.remove("pkce_state");
            json.remove("pkce_time");
            return Unit.INSTANCE;
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
