/*
 * Handles the result of a configuration fetch for the VPN service, run as a no-argument callback.
 * It drops results from a stopped service or another generation, and stops the VPN if the stored
 * token differs from this task's token. Otherwise it records any failure and takes one branch. It
 * blocks access on 401 or 403, refreshes or retries when there is no payload, applies the config
 * when the account allows access, and blocks access otherwise. Payload errors are recorded with
 * the monitor's current stage and lead to a retry.
 */
package unnamed;

import com.renrazo.android.RenraZoVpnService;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.json.JSONObject;
import java.util.Arrays;

public final class ConfigFetchTask implements Function0 {
    public final RenraZoVpnService service;
    public final long generation;
    public final String token;
    public final Result response;
    public final ConfigFlag state;

    public ConfigFetchTask(RenraZoVpnService service, long generation, String token, Result response, ConfigFlag state) {
        this.service = service;
        this.generation = generation;
        this.token = token;
        this.response = response;
        this.state = state;
    }

    @Override
    public final Object invoke() {
        RenraZoVpnService service = this.service;
        long generation = this.generation;
        String token = this.token;
        Result response = this.response;
        ConfigFlag state = this.state;
        Unit done = Unit.INSTANCE;
        if (!service.running || generation != service.generation) {
            return done;
        }
        service.configJob = null;
        SettingsStore store = service.store;
        if (store == null) {
            Checks.throwUninitialized("store");
            throw null;
        }
        // A stored token differing from the one given to this task stops the VPN instead of
        // applying the result.
        if (!Checks.areEqual(store.read().optString("token"), token)) {
            service.stopVpn("disconnected", null);
            return done;
        }
        service.connecting = false;
        Throwable error = Result.exceptionOrNull(response.value);
        if (error != null) {
            NetworkStateMonitor.INSTANCE.recordFailure(service, "fetching_config", error);
        }
        if (error instanceof ApiException) {
            List deniedCodes = Arrays.asList(new Integer[]{401, 403});
            ApiException apiError = (ApiException) error;
            // Only 401 and 403 block access; other API errors fall through to the no-payload
            // branch below, because their value is a Failure.
            if (deniedCodes.contains(apiError.code)) {
                service.blockAccess(apiError.message);
                return done;
            }
        }
        Object value = response.value;
        // Despite its name this holds the JSON payload; a failed result maps to null.
        JSONObject responseError = (JSONObject) (value instanceof Failure ? null : value);
        if (responseError == null) {
            if (state.value && service.coreRunning) {
                service.refreshAccount();
                return done;
            }
            service.scheduleRetry("service_unavailable");
            return done;
        }
        try {
            // getJSONObject throws when account or access is missing, which ends in the catch; a
            // missing allowed flag counts as false.
            if (responseError.getJSONObject("account").getJSONObject("access").optBoolean("allowed")) {
                service.handleConfig(responseError);
                return done;
            }
            service.blockAccess("access_unavailable");
        } catch (Exception error2) {
            NetworkStateMonitor monitor = NetworkStateMonitor.INSTANCE;
            NetworkState networkState;

            synchronized((monitor)) {
                networkState = NetworkStateMonitor.state;
            }

            monitor.recordFailure(service, networkState.stage, (Throwable)error2);
            service.scheduleRetry("connection_failed");
        }
        return done;
    }
}
