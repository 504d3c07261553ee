package unnamed;

import android.net.ConnectivityManager;
import android.net.Network;
import android.os.SystemClock;

import com.renrazo.android.RenraZoVpnService;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Applies the result of a tunnel check to the VPN service.
 */
public final class VpnConnectedCallback implements Function0 {
    public final long token;
    public final RenraZoVpnService service;
    public final Result result;

    public VpnConnectedCallback(long token, RenraZoVpnService renraZoVpnService, Result result) {
        this.token = token;
        this.service = renraZoVpnService;
        this.result = result;
    }

    @Override
    public final Object invoke() {
        Unit unit = Unit.INSTANCE;
        long token = this.token;
        RenraZoVpnService renraZoVpnService = this.service;
        // Results from an older generation, or arriving after the service stopped, are dropped so
        // a stale check cannot overwrite the current state.
        if (token == renraZoVpnService.generation && renraZoVpnService.running) {
            renraZoVpnService.tunnelCheckJob = null;
            renraZoVpnService.tunnelChecking = false;
            Result result = this.result;
            Object obj = result.value;
            KeyValue checkResult = (KeyValue) (obj instanceof Failure ? null : obj);
            if (checkResult != null) {
                NetworkStateMonitor networkStateMonitor = NetworkStateMonitor.INSTANCE;
                networkStateMonitor.updateStage(renraZoVpnService, "connected");
                renraZoVpnService.lastNetwork = (Network) checkResult.key;
                // A successful check resets the consecutive failure count.
                renraZoVpnService.healthFailures = 0;
                TunnelState tunnelState = renraZoVpnService.state;
                // lastReportedToken only grows, so connectivity is reported at most once per
                // token.
                if (token > tunnelState.lastReportedToken) {
                    tunnelState.lastReportedToken = token;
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
                            // The monitor is told the report failed before the exception is
                            // rethrown and then swallowed by the outer catch.
                            NetworkStateMonitor.INSTANCE.updateRequested(renraZoVpnService, false);
                            throw e;
                        }
                    } catch (Throwable unused) {
                    }
                }
                RenraZoVpnService.updateNotification(renraZoVpnService, "connected", null, ((TunnelInfo) checkResult.value).label, ((TunnelInfo) checkResult.value).detail, 2);
            } else {
                Throwable exceptionOrNull = Result.exceptionOrNull(obj);
                if (exceptionOrNull != null) {
                    NetworkStateMonitor.INSTANCE.recordFailure(renraZoVpnService, "checking_tunnel", exceptionOrNull);
                }
                renraZoVpnService.lastNetwork = null;
                int i = renraZoVpnService.healthFailures + 1;
                renraZoVpnService.healthFailures = i;
                RenraZoVpnService.updateNotification(renraZoVpnService, "reconnecting", "tunnel_check_failed", null, null, 12);
                // Two consecutive failed checks force a reconnect. A single failure only shows the
                // reconnecting notification.
                if (i >= 2) {
                    renraZoVpnService.connecting = false;
                    renraZoVpnService.reconnect(false);
                }
            }
            // Whatever the check outcome, the account is refreshed once the last verification is
            // over 120000 ms (two minutes) old.
            if (SystemClock.elapsedRealtime() - renraZoVpnService.lastVerifiedTime > 120000) {
                renraZoVpnService.refreshAccount();
            }
        }
        return unit;
    }
}
