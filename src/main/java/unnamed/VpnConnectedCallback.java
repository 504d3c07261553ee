/*
 * Completion callback for a tunnel check. It acts only while its generation matches the service's
 * and the service is running, so results from a superseded run are dropped. A KeyValue result,
 * holding a Network and TunnelInfo, marks the tunnel connected. It records the network, zeroes the
 * failure count, reports connectivity once per generation and shows latency in the notification. A
 * failure or missing value clears the network and counts a failure, reconnecting on the second.
 * Either way, the account is refreshed when verification is over two minutes old.
 */
package unnamed;

import android.net.ConnectivityManager;
import android.net.Network;
import android.os.SystemClock;

import com.renrazo.android.RenraZoVpnService;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class VpnConnectedCallback implements Function0 {
    public final long generation;
    public final RenraZoVpnService service;
    public final Result result;

    public VpnConnectedCallback(long generation, RenraZoVpnService renraZoVpnService, Result result) {
        this.generation = generation;
        this.service = renraZoVpnService;
        this.result = result;
    }

    @Override
    public final Object invoke() {
        Unit unit = Unit.INSTANCE;
        long generation = this.generation;
        RenraZoVpnService renraZoVpnService = this.service;
        if (generation == renraZoVpnService.generation && renraZoVpnService.running) {
            // Cleared first so the service no longer holds this check as pending, whatever the
            // outcome.
            renraZoVpnService.tunnelCheckJob = null;
            renraZoVpnService.tunnelChecking = false;
            Object value = result.value;
            KeyValue checkResult = (KeyValue) (value instanceof Failure ? null : value);
            if (checkResult != null) {
                NetworkStateMonitor networkStateMonitor = NetworkStateMonitor.INSTANCE;
                networkStateMonitor.updateStage(renraZoVpnService, "connected");
                renraZoVpnService.lastNetwork = (Network) checkResult.key;
                renraZoVpnService.healthFailures = 0;
                TunnelState tunnelState = renraZoVpnService.state;
                // lastReportedGeneration only grows, so connectivity is reported at most once per
                // generation.
                if (generation > tunnelState.lastReportedGeneration) {
                    tunnelState.lastReportedGeneration = generation;
                    // Failures while reporting connectivity are ignored.
                    try {
                        try {
                            ConnectivityManager connectivityManager = renraZoVpnService.connectivityManager;
                            if (connectivityManager == null) {
                                Checks.throwUninitialized("connectivity");
                                throw null;
                            }
                            connectivityManager.reportNetworkConnectivity((Network) checkResult.key, true);
                            networkStateMonitor.updateRequested(renraZoVpnService, true);
                        } catch (Exception e) {
                            NetworkStateMonitor.INSTANCE.updateRequested(renraZoVpnService, false);
                            throw e;
                        }
                    } catch (Throwable unused) {
                    }
                }
                RenraZoVpnService.updateNotification(renraZoVpnService, "connected", null, ((TunnelInfo) checkResult.value).latency, ((TunnelInfo) checkResult.value).firstRequestMs, 2);
            } else {
                Throwable error = Result.exceptionOrNull(value);
                if (error != null) {
                    NetworkStateMonitor.INSTANCE.recordFailure(renraZoVpnService, "checking_tunnel", error);
                }
                renraZoVpnService.lastNetwork = null;
                // A success resets the count to 0, so it counts consecutive failures. The first
                // failure only shows reconnecting; the second, at count 2, also clears connecting
                // and calls reconnect(false).
                int failures = renraZoVpnService.healthFailures + 1;
                renraZoVpnService.healthFailures = failures;
                RenraZoVpnService.updateNotification(renraZoVpnService, "reconnecting", "tunnel_check_failed", null, null, 12);
                if (failures >= 2) {
                    renraZoVpnService.connecting = false;
                    renraZoVpnService.reconnect(false);
                }
            }
            // Uses elapsedRealtime, which keeps counting through deep sleep, so lastVerifiedTime
            // must come from the same clock.
            if (SystemClock.elapsedRealtime() - renraZoVpnService.lastVerifiedTime > 120000) {
                renraZoVpnService.refreshAccount();
            }
        }
        return unit;
    }
}
