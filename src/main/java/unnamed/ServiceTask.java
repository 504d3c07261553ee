/*
 * Three jobs of the VPN service share this class, and the mode field picks which one invoke runs.
 * Tasks are built by the two public constructors: one takes only a mode, the other builds a mode 2
 * task that carries a generation, a token and a Result. Mode 2 checks that the service is still in
 * that generation and that the stored token has not changed before it acts. When the refresh
 * succeeded, it also passes itself to store.update, so transform writes the account inside the
 * store's lock.
 */
package unnamed;

import com.renrazo.android.RenraZoVpnService;

import java.util.Collections;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Mode 0: the periodic health tick. Mode 1: the teardown run by onDestroy. Mode 2: applies an
 * account refresh (result) for generation and token; it is also its own settings edit.
 */
public final class ServiceTask implements Runnable, Function0, Transformer {
    public final RenraZoVpnService service;
    public final int mode;
    public final long generation;
    public final String token;
    public final Result result;

    /**
     * Used for modes 0 and 1, which need no generation, token or result.
     */
    public ServiceTask(RenraZoVpnService service, int mode) {
        this(service, mode, 0L, null, null);
    }

    /**
     * Always mode 2.
     */
    public ServiceTask(long generation, RenraZoVpnService service, String token, Result result) {
        this(service, 2, generation, token, result);
    }

    private ServiceTask(RenraZoVpnService service, int mode, long generation, String token, Result result) {
        this.service = service;
        this.mode = mode;
        this.generation = generation;
        this.token = token;
        this.result = result;
    }

    @Override
    public final void run() {
        // Lets the same object run on an executor or be invoked as a Kotlin function.
        invoke();
    }

    @Override
    public final Object invoke() {
        RenraZoVpnService service = this.service;
        if (mode == 0) {
            // A throw would end the periodic schedule.
            try {
                if (service.running) service.checkTunnel();
            } catch (Throwable ignored) {}
        } else if (mode == 1) {
            // Incrementing the generation makes every pending RetryTask and mode 2 task from the
            // old run do nothing.
            service.generation++;
            // Jobs are cancelled and the core is stopped before the tunnel descriptor is closed.
            service.cancelJobs();
            service.connecting = false;
            service.stopCore();
            try {
                // A failing close is ignored so the rest of the teardown still runs; the field is
                // cleared afterwards either way.
                if (service.tunnelDescriptor != null) service.tunnelDescriptor.close();
            } catch (Exception ignored) {}
            service.tunnelDescriptor = null;
            // Keeps "blocked" and a disconnect reason such as permission_revoked.
            Object state = VpnState.stateMap.get("state");
            // Any other state, such as a connected state, is replaced with "disconnected" with no
            // reason.
            if (!"blocked".equals(state) && !"disconnected".equals(state)) VpnState.setState("disconnected", null);
        } else if (generation == service.generation && service.running) {
            // The pending account job has finished, so its handle is cleared.
            service.accountJob = null;
            // If the stored token changed while the request ran, the VPN stops as "disconnected"
            // and the result is not applied.
            if (!Checks.areEqual(service.store.read().optString("token"), token)) {
                service.stopVpn("disconnected", null);
                return Unit.INSTANCE;
            }
            Throwable error = Result.exceptionOrNull(result.value);
            // A 401 or 403 blocks access, using the ApiException's message as the reason.
            if (error instanceof ApiException && (((ApiException) error).code == 401 || ((ApiException) error).code == 403)) {
                service.blockAccess(((ApiException) error).message);
            } else if (error == null) {
                // Other failures wait for the next refresh.
                service.store.update(this);
                // The account is stored before access is checked, so it is saved even when access
                // is then blocked.
                JSONObject access = ((JSONObject) result.value).optJSONObject("access");
                // A missing access object, or an absent or false allowed flag, blocks with
                // "access_unavailable".
                if (access == null || !access.optBoolean("allowed")) {
                    service.blockAccess("access_unavailable");
                } else {
                    VpnState.notifyListeners(Collections.singletonMap("type", "accountChanged"));
                }
            }
        }
        return Unit.INSTANCE;
    }

    // The mode 2 edit: stores the account as a string while the token is still the same.
    @Override
    public final Object transform(Object input) {
        JSONObject settings = (JSONObject) input;
        // Compares the token again inside the store's lock, so an account is never written over a
        // different user's settings.
        if (Checks.areEqual(settings.optString("token"), token)) {
            try {
                // result.value is the JSONObject from a successful refresh, stored in its string
                // form.
                settings.put("account", result.value.toString());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return Unit.INSTANCE;
    }
}
