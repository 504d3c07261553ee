/*
 * Robolectric tests of the VPN connection run by RenraZoVpnService. They observe it through the
 * static VpnState and NetworkStateMonitor and the LibXray.running flag. start resets the shared
 * state and the networks and optionally signs in. connect answers the notification permission and
 * the VPN consent, then keeps the service controller. awaitState polls the shared stateMap while
 * running main-thread work. The tests read service fields such as generation, healthFailures,
 * retryFuture and executor. They run actions on the service's executor so those actions are
 * ordered with its own work. The statics outlive each test, so @After resets alwaysOn and destroys
 * a service that is still alive.
 */
package com.renrazo.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.provider.Settings;

import example.ExampleHost;
import example.ExampleHost.Reply;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import libXray.LibXray;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowSystemClock;

import unnamed.ApiClient;
import unnamed.ConfigFetchTask;
import unnamed.ConfigFlag;
import unnamed.Failure;
import unnamed.NetworkState;
import unnamed.NetworkStateMonitor;
import unnamed.Result;
import unnamed.ServiceTask;
import unnamed.VpnConnectedCallback;
import unnamed.VpnState;

@RunWith(RobolectricTestRunner.class)
public class VpnTest {
    /**
     * Set by connect and by tests that build the service themselves; stopService destroys it if it
     * is still alive.
     */
    ServiceController<RenraZoVpnService> controller;

    @After
    public void stopService() {
        // alwaysOn is static, so it is reset here to keep it from leaking into the next test.
        VpnState.alwaysOn = false;
        if (controller != null && !controller.get().destroyed) controller.destroy();
    }

    // The app started afresh (as in a new process) on a device with one network (Wi-Fi or cellular) that has DNS.
    String start(boolean signIn, boolean wifi) throws Exception {
        // VpnState is static and keeps its value across tests, so it is put back to disconnected
        // before the fresh start.
        VpnState.setState("disconnected", null);
        ExampleHost.start();
        ShadowConnectivityManager cm = shadowOf(ExampleHost.activity.getSystemService(ConnectivityManager.class));
        // Removes every network, then adds only network 100, so the network selection starts from
        // one known underlay.
        cm.clearAllNetworks();
        ExampleHost.network(100, wifi);
        if (!signIn) return "";
        ExampleHost.server.addActivationCode("RZ-VPN");
        ExampleHost.call("activateGuest", Collections.singletonMap("code", "RZ-VPN"));
        // Returns the session token, so callers can grant access to it on the fake server.
        return ExampleHost.activity.store.read().getString("token");
    }

    // connect as the UI calls it, answering the notification permission and the VPN consent as Android would.
    Reply connect(int consent) {
        // Drops the stop that signing in sends while no service runs.
        while (shadowOf(ExampleHost.activity).getNextStartedService() != null);
        Reply reply = ExampleHost.send("connect", null);
        // Grants the permission and answers request code 41. It then answers request code 42 with
        // the consent result, where -1 is Activity.RESULT_OK and 0 is RESULT_CANCELED.
        shadowOf(ExampleHost.activity.getApplication()).grantPermissions("android.permission.POST_NOTIFICATIONS");
        ExampleHost.activity.onRequestPermissionsResult(41, new String[]{"android.permission.POST_NOTIFICATIONS"}, new int[]{0});
        ExampleHost.activity.onActivityResult(42, consent, null);
        ExampleHost.idle(5000, reply);
        // Null when no service was started, as connectMistakes relies on.
        controller = ExampleHost.service();
        return reply;
    }

    static void await(Callable<Boolean> done) throws Exception {
        // Polls every 20 ms of real time for up to 15 s, running main-thread work on each pass. On
        // timeout the message includes the state map and the last failure.
        for (long end = System.currentTimeMillis() + 15000; !done.call(); Thread.sleep(20)) {
            ExampleHost.idle(1, null);
            if (System.currentTimeMillis() > end) fail("timed out; state " + VpnState.stateMap + " " + NetworkStateMonitor.state.lastFailure);
        }
    }

    static void awaitState(String state, String error) throws Exception {
        // The error must match exactly, including null, so a state reached with a leftover error
        // does not count.
        await(() -> state.equals(VpnState.stateMap.get("state")) && java.util.Objects.equals(error, VpnState.stateMap.get("error")));
        ExampleHost.idle(50, null);
    }

    /**
     * True only for connection events whose value carries the given state.
     */
    static boolean sawEvent(String state) {
        for (JSONObject event : ExampleHost.events) {
            JSONObject value = event.optJSONObject("value");
            if (event.optString("type").equals("connection") && value != null && value.optString("state").equals(state)) return true;
        }
        return false;
    }

    static String title(int id) {
        Notification n = shadowOf(ExampleHost.activity.getSystemService(NotificationManager.class)).getNotification(id);
        return n == null ? null : n.extras.getString(Notification.EXTRA_TITLE);
    }

    RenraZoVpnService connected(boolean wifi) throws Exception {
        String token = start(true, wifi);
        ExampleHost.server.grantAccess(token);
        connect(-1);
        awaitState("connected", null);
        return controller.get();
    }

    // Runs on the service's executor, as its own actions do, and waits until it has run.
    static void onExecutor(RenraZoVpnService svc, Runnable action) throws Exception {
        boolean[] done = {false};
        // The one-element array lets the lambda record completion, and await polls it. Enqueuing
        // places the action after work the service has already queued.
        svc.enqueue(() -> { action.run(); done[0] = true; return null; });
        await(() -> done[0]);
    }

    @Test
    public void connectRefusedWhileUnpaid() throws Exception {
        start(true, true);
        assertNull(connect(-1).error);
        awaitState("blocked", "access_unavailable");
        assertTrue(sawEvent("blocked"));
        // The blocked state posts its notification under id 482, while the connected one uses id
        // 481.
        assertEquals("RenraZo \u00b7 Access unavailable", title(482));
        assertFalse(LibXray.running);
    }

    @Test
    public void connectWithAccessThenDisconnect() throws Exception {
        connected(true);
        assertTrue(sawEvent("connecting") && sawEvent("connected"));
        assertEquals("RenraZo \u00b7 Connected", title(481));
        assertTrue(LibXray.running);
        assertNotNull(VpnState.stateMap.get("latency"));
        // The first connectivity report made for a network says it works.
        assertEquals(Boolean.TRUE, shadowOf(ExampleHost.activity.getSystemService(ConnectivityManager.class))
                .getReportedNetworkConnectivity().values().iterator().next());
        assertNull(ExampleHost.call("disconnect", null).error);
        ExampleHost.service();
        awaitState("disconnected", null);
        assertFalse(LibXray.running);
        // A user disconnect removes the stored connection record.
        assertFalse(ExampleHost.activity.store.read().has("connection"));
    }

    @Test
    public void coreRefusalIsAFailureThenRetried() throws Exception {
        String token = start(true, true);
        ExampleHost.server.grantAccess(token);
        // A core left running answers runXray without success.
        LibXray.running = true;
        connect(-1);
        awaitState("reconnecting", "connection_failed");
        assertEquals("core", NetworkStateMonitor.state.lastFailure.get("kind"));
        assertFalse(controller.get().coreRunning);
        awaitState("connected", null);
    }

    @Test
    public void connectMistakes() throws Exception {
        start(false, true);
        assertNull(connect(-1).error);
        awaitState("blocked", "authentication_required");
        // Being blocked on authentication posts no connected notification.
        assertNull(title(481));
        // The first service is destroyed and forgotten, so assertNull(controller) below shows the
        // refused consent started none.
        controller.destroy();
        controller = null;
        start(true, true);
        assertEquals("permission_required", connect(0).error);
        assertNull(controller);
    }

    @Test
    public void disconnectFromNotificationOrSettings() throws Exception {
        connected(true);
        Notification.Action action = shadowOf(ExampleHost.activity.getSystemService(NotificationManager.class))
                .getNotification(481).actions[0];
        assertEquals("Disconnect", action.title);
        // With always-on set, disconnect leaves the tunnel connected and opens the system VPN
        // settings instead.
        VpnState.alwaysOn = true;
        assertNull(ExampleHost.call("disconnect", null).error);
        assertEquals(Settings.ACTION_VPN_SETTINGS, shadowOf(ExampleHost.activity).getNextStartedActivity().getAction());
        assertEquals("connected", VpnState.stateMap.get("state"));
        VpnState.alwaysOn = false;
        // Delivers the notification action's saved intent to the service as a start command, which
        // disconnects it.
        controller.withIntent(shadowOf(action.actionIntent).getSavedIntent()).startCommand(0, 2);
        awaitState("disconnected", null);
    }

    @Test
    public void revokeBySystem() throws Exception {
        connected(true);
        controller.get().onRevoke();
        // A system revoke ends in disconnected with permission_revoked and clears the stored
        // connection.
        awaitState("disconnected", "permission_revoked");
        assertFalse(ExampleHost.activity.store.read().has("connection"));
        controller.destroy();
        // After destroy the executor terminates within 5 s, and the revoke error is still in the
        // state map.
        assertTrue(controller.get().executor.awaitTermination(5, TimeUnit.SECONDS));
        assertEquals("permission_revoked", VpnState.stateMap.get("error"));
        assertFalse(LibXray.running);
    }

    @Test
    public void diagnosticsReportsOnlyAllowedValues() throws Exception {
        start(false, true);
        // Failure fields outside the allowed values: unknown stage and kind, an invalid HTTP
        // status, a negative epoch and a server address.
        Map<String, Object> raw = new java.util.HashMap<>();
        raw.put("stage", "secret_stage");
        raw.put("kind", "secret_kind");
        raw.put("http_status", 700);
        raw.put("selection_epoch", -1L);
        raw.put("server", "10.0.0.1");
        NetworkStateMonitor.state = new NetworkState(null, null, 3L, raw, 0);
        // The report keeps the epoch 3 given to NetworkState. It replaces stage and kind with
        // "unknown", sets the invalid numbers to null and keeps only four failure keys, so no
        // server address appears.
        Map<?, ?> report = (Map<?, ?>) ExampleHost.call("diagnostics", null).value;
        assertEquals(1, report.get("schema"));
        assertEquals(22, report.size());
        assertEquals("idle", report.get("connection_phase"));
        assertEquals(3L, report.get("selection_epoch"));
        Map<?, ?> failure = (Map<?, ?>) report.get("last_failure");
        assertEquals("[unknown, unknown, null, null]", String.valueOf(Arrays.asList(failure.get("stage"),
                failure.get("kind"), failure.get("http_status"), failure.get("selection_epoch"))));
        assertEquals(4, failure.size());
        // The first listed network reports its transports, here only wifi.
        assertEquals("[wifi]", String.valueOf(((Map<?, ?>) ((java.util.List<?>) report.get("networks")).get(0)).get("transports")));
    }

    @Test
    public void networkChangeAndTwoFailedChecksReconnect() throws Exception {
        RenraZoVpnService svc = connected(false);
        long epoch = NetworkStateMonitor.state.selectionEpoch;
        // The service connected over cellular, so adding Wi-Fi network 101 changes the selected
        // underlay and advances the selection epoch by exactly one.
        Network wifi = ExampleHost.network(101, true);
        await(() -> wifi.equals(NetworkStateMonitor.state.selectedUnderlay) && "connected".equals(NetworkStateMonitor.state.stage));
        assertEquals(epoch + 1, NetworkStateMonitor.state.selectionEpoch);
        ExampleHost.server.stop();
        // With the server stopped, a ServiceTask with 0 runs as a health check. The first failure
        // sets tunnel_check_failed but keeps the same selection epoch.
        svc.executor.execute(new ServiceTask(svc, 0));
        await(() -> svc.healthFailures == 1);
        assertEquals("tunnel_check_failed", VpnState.stateMap.get("error"));
        assertEquals(epoch + 1, NetworkStateMonitor.state.selectionEpoch);
        // Keeps running checks until a further failure advances the epoch once more.
        await(() -> { svc.executor.execute(new ServiceTask(svc, 0)); return NetworkStateMonitor.state.selectionEpoch == epoch + 2; });
    }

    @Test
    public void staleResultsDroppedAndAccountRefreshed() throws Exception {
        RenraZoVpnService svc = connected(true);
        String token = ExampleHost.activity.store.read().getString("token");
        Result failed = new Result(new Failure(new java.io.IOException()));
        JSONObject refused = new JSONObject("{\"account\":{\"access\":{\"allowed\":false}}}");
        // Both results carry the previous generation, so they are dropped: no failure is counted,
        // and a denied account leaves the state connected.
        onExecutor(svc, () -> {
            new VpnConnectedCallback(svc.generation - 1, svc, failed).invoke();
            new ConfigFetchTask(svc, svc.generation - 1, token, new Result(refused), new ConfigFlag()).invoke();
        });
        assertEquals(0, svc.healthFailures);
        assertEquals("connected", VpnState.stateMap.get("state"));
        // The same failure tagged with the current generation is counted.
        onExecutor(svc, () -> new VpnConnectedCallback(svc.generation, svc, failed).invoke());
        assertEquals(1, svc.healthFailures);
        // Past two minutes since the last verification a good check refreshes the account; the server has revoked the token.
        ApiClient.request("/mobile/v1/logout/", token, new JSONObject(), null, null, 0);
        ShadowSystemClock.advanceBy(Duration.ofMinutes(3));
        svc.executor.execute(new ServiceTask(svc, 0));
        awaitState("blocked", "authentication_required");
    }

    static void verifiedAgo(Duration age) {
        // Sets verified_at to now minus age in the stored JSON; a JSON failure is rethrown
        // unchecked because the update lambda cannot throw checked exceptions.
        ExampleHost.activity.store.update(json -> {
            try {
                return ((JSONObject) json).put("verified_at", System.currentTimeMillis() - age.toMillis());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    @Test
    public void sixHourCacheAndRetryBackOff() throws Exception {
        connected(true);
        controller.destroy();
        // Stopping the server makes every later config fetch fail, so only the cached verification
        // decides whether the core starts.
        ExampleHost.server.stop();
        // The system restarts the sticky service (null intent): a connection verified within six hours starts at once.
        verifiedAgo(Duration.ofHours(6).minusMinutes(1));
        // A null intent is how the system restarts the sticky service.
        controller = Robolectric.buildService(RenraZoVpnService.class, null).create().startCommand(0, 1);
        RenraZoVpnService svc = controller.get();
        // Verified one minute inside six hours: the core starts from the cached connection, and
        // the failed fetch is recorded without a retry being scheduled.
        await(() -> NetworkStateMonitor.state.lastFailure != null && svc.configJob == null);
        assertTrue(LibXray.running);
        assertNull(svc.retryFuture);
        controller.destroy();
        // One minute past six hours the cache no longer counts. The core stays off, the error is
        // service_unavailable, and a retry is scheduled.
        verifiedAgo(Duration.ofHours(6).plusMinutes(1));
        controller = Robolectric.buildService(RenraZoVpnService.class, null).create().startCommand(0, 1);
        RenraZoVpnService late = controller.get();
        await(() -> late.retryFuture != null);
        assertFalse(LibXray.running);
        assertEquals("service_unavailable", VpnState.stateMap.get("error"));
        long first = late.retryFuture.getDelay(TimeUnit.MILLISECONDS);
        Object firstFuture = late.retryFuture;
        await(() -> late.retryFuture != null && late.retryFuture != firstFuture);
        long second = late.retryFuture.getDelay(TimeUnit.MILLISECONDS);
        // The first retry wait lies in (1, 2] s and the next in (3, 4] s, so the delay grows
        // between attempts.
        assertTrue(first + " " + second, first > 1000 && first <= 2000 && second > 3000 && second <= 4000);
        // Run on the executor to avoid racing the service's own retries. With retryCount set to 9,
        // the next delay exceeds 58 s.
        onExecutor(late, () -> { late.retryCount = 9; late.scheduleRetry("service_unavailable"); });
        assertTrue(late.retryFuture.getDelay(TimeUnit.SECONDS) > 58);
    }
}
