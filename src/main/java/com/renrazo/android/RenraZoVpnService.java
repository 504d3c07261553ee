/*
 * Runs the device VPN: it sets up a tun interface, picks a non-VPN internet network to carry
 * traffic, fetches or reuses a validated connection config, and starts the Xray core through
 * LibXray on the tun descriptor. Work runs on a single-thread scheduled executor, through enqueue
 * and delayed tasks, while config, account and tunnel-probe requests go through jobScheduler with
 * timeouts. reconnect drives each cycle, handleConfig and startTunnel bring the core up, and
 * scheduleRetry, stopCore and stopVpn back off or tear down. Progress is published to
 * NetworkStateMonitor, only while this instance owns its state, and to VpnState, and is mirrored
 * in the foreground notification.
 */
package com.renrazo.android;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.VpnService;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.provider.Settings;

import java.net.InetAddress;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import kotlin.jvm.functions.Function0;

import libXray.LibXray;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ActionTask;
import unnamed.AccountListener;
import unnamed.Errors;
import unnamed.UpdateStateChange;
import unnamed.Checks;
import unnamed.ConfigFlag;
import unnamed.DispatchTask;
import unnamed.JobHandle;
import unnamed.TimeoutScheduler;
import unnamed.KeyValue;
import unnamed.MapUtils;
import unnamed.NetworkListener;
import unnamed.NetworkState;
import unnamed.NetworkStateMonitor;
import unnamed.NetworkTracker;
import unnamed.NotificationHelper;
import unnamed.RetryTask;
import unnamed.ServiceTask;
import unnamed.SettingsStore;
import unnamed.StoreAction;
import unnamed.StoreTask;
import unnamed.StringUtils;
import unnamed.TokenRequest;
import unnamed.TunnelProbe;
import unnamed.TunnelState;
import unnamed.UpdateAction;
import unnamed.UpdateUtils;
import unnamed.VpnState;
import unnamed.VpnThreadFactory;

public final class RenraZoVpnService extends VpnService {
    /**
     * updateNotification reposts under this same ID, so the ongoing notification is replaced
     * rather than duplicated.
     */
    public static final int NOTIFICATION_ID = 481;
    /**
     * A separate ID lets stopVpn post the blocked notice after the foreground notification has
     * been removed.
     */
    private static final int BLOCKED_NOTIFICATION_ID = 482;
    private static final String CHANNEL_ID = "renrazo_connection";
    /**
     * Timeout in milliseconds for the config and account requests submitted to jobScheduler.
     */
    private static final long JOB_TIMEOUT = 12_000L;
    /**
     * Timeout for the tunnel probe started by checkTunnel, 30 s against 12 s for the network
     * requests.
     */
    private static final long PROBE_TIMEOUT = 30_000L;
    /**
     * Carried by the notification's disconnect button and matched in onStartCommand.
     */
    private static final String DISCONNECT_ACTION = "com.renrazo.android.DISCONNECT";
    /**
     * Six hours in milliseconds, 21,600,000, which fits in an int; it is compared against the age
     * of the stored verified_at stamp.
     */
    private static final int VERIFIED_TTL = 6 * 60 * 60 * 1000;

    /**
     * One worker thread, so tasks posted through enqueue or scheduled here run one at a time, in
     * order.
     */
    public final ScheduledThreadPoolExecutor executor;
    public final TimeoutScheduler jobScheduler = new TimeoutScheduler();
    public final TunnelState state;
    public final NetworkTracker networkTracker = new NetworkTracker();
    /**
     * Registered in onCreate for non-VPN internet networks and unregistered in onDestroy.
     */
    public final NetworkListener networkCallback = new NetworkListener(this);

    public SettingsStore store;
    public ConnectivityManager connectivityManager;
    public JobHandle configJob;
    public JobHandle accountJob;
    public JobHandle tunnelCheckJob;
    /**
     * Pending backoff reconnect from scheduleRetry; it is replaced or cancelled, so this field
     * holds at most one.
     */
    public ScheduledFuture<?> retryFuture;
    /**
     * The open tun interface, kept across reconnects and closed only in stopVpn.
     */
    public ParcelFileDescriptor tunnelDescriptor;
    /**
     * JSON text of the outbound the core was started with; handleConfig compares against it to
     * decide on a restart, and stopCore clears it.
     */
    public String activeOutboundJson;
    public Network lastNetwork;
    public volatile Network activeNetwork;
    /**
     * elapsedRealtime of the last account verification, or 0 after a start from the cached config.
     */
    public long lastVerifiedTime;
    /**
     * Backoff exponent for scheduleRetry, reset to 0 after the core starts.
     */
    public int retryCount;
    public int healthFailures;
    public boolean coreRunning;
    public boolean connecting;
    public boolean tunnelChecking;
    /**
     * Incremented whenever a cycle restarts or stops; jobs and scheduled tasks receive the value
     * current when they were created, so earlier ones carry a smaller number than this field.
     */
    public long generation;
    /**
     * Cleared by onDestroy, onRevoke and stopVpn; most methods return early while it is false.
     */
    public volatile boolean running;
    public volatile boolean destroyed;

    public RenraZoVpnService() {
        // One core thread; the three policies below make shutdown drop pending delayed and
        // periodic tasks and remove cancelled tasks from the queue at once.
        final ScheduledThreadPoolExecutor scheduler = new ScheduledThreadPoolExecutor(1, new VpnThreadFactory(0));
        scheduler.setExecuteExistingDelayedTasksAfterShutdownPolicy(false);
        scheduler.setContinueExistingPeriodicTasksAfterShutdownPolicy(false);
        scheduler.setRemoveOnCancelPolicy(true);
        executor = scheduler;
        final TunnelState tunnelState = new TunnelState();
        tunnelState.since = -1L;
        state = tunnelState;
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        // Claims the shared monitor state for this instance; onDestroy and reconnect touch it only
        // while its owner is still this.
        synchronized (NetworkStateMonitor.INSTANCE) {
            NetworkStateMonitor.state = new NetworkState(this, null, 0L, null, 126);
        }
        store = new SettingsStore(this);
        connectivityManager = getSystemService(ConnectivityManager.class);
        // Seeds networkTracker with the networks that already exist before the callback is
        // registered.
        for (final Network network : connectivityManager.getAllNetworks()) {
            final NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);
            if (capabilities != null) {
                trackNetwork(network, capabilities);
            }
        }
        getSystemService(NotificationManager.class).createNotificationChannel(
                new NotificationChannel(CHANNEL_ID, "VPN connection", NotificationManager.IMPORTANCE_LOW));
        // NOT_VPN keeps this service's own tun interface, and any other VPN, out of the candidate
        // networks.
        connectivityManager.registerNetworkCallback(new NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN)
                .build(), networkCallback);
        // Periodic task, first run after 2 s and then 30 s after each run ends; the shutdown in
        // onDestroy stops it.
        executor.scheduleWithFixedDelay(new ServiceTask(this, 0), 2, 30, TimeUnit.SECONDS);
    }

    @Override
    public final void onDestroy() {
        // Set first, so enqueue refuses new work while teardown runs.
        destroyed = true;
        running = false;
        synchronized (NetworkStateMonitor.INSTANCE) {
            // Resets the shared state only if no newer instance has claimed it.
            if (NetworkStateMonitor.state.owner == this) {
                NetworkStateMonitor.state = new NetworkState(null, null, 0L, null, 127);
            }
        }
        try {connectivityManager.unregisterNetworkCallback(networkCallback);} catch (Exception ignored) {}
        // Queued before shutdown: under the constructor's policies a task with no delay stays in
        // the queue and still runs, while delayed and periodic tasks are dropped.
        executor.execute(new ServiceTask(this, 1));
        executor.shutdown();
        jobScheduler.close();
        super.onDestroy();
    }

    @Override
    public final void onRevoke() {
        // VPN permission has been withdrawn; the store update and the state change are best
        // effort.
        running = false;
        try {
            store.update(new StoreAction(2));
        } catch (Exception ignored) {}
        VpnState.setState("disconnected", "permission_revoked");
        super.onRevoke();
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, as on a sticky restart, is treated as a start request.
        if (DISCONNECT_ACTION.equals(intent == null ? null : intent.getAction())) {
            enqueue(new ActionTask(0, this));
            return START_NOT_STICKY;
        }
        try {
            // isAlwaysOn exists from API 29 on, and earlier versions report false; the flag later
            // switches the notification button to VPN settings.
            VpnState.alwaysOn = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && isAlwaysOn();
            // Without a stored token the service reports blocked and stops before any foreground
            // notification is shown.
            if (StringUtils.isBlank(store.read().optString("token"))) {
                VpnState.setState("blocked", "authentication_required");
                stopSelf();
                return START_NOT_STICKY;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                // Both branches post the literal "Connecting…", which buildNotification maps to
                // the connecting title.
                NotificationHelper.startForeground(this, buildNotification("Connecting\u2026"));
            } else {
                startForeground(NOTIFICATION_ID, buildNotification("Connecting\u2026"));
            }
            // START_STICKY lets the system restart the service, and that restart delivers a null
            // intent and takes this path.
            enqueue(new ActionTask(1, this));
            return START_STICKY;
        } catch (Exception exception) {
            VpnState.setState("blocked", "permission_required");
            stopSelf();
            return START_NOT_STICKY;
        }
    }

    /**
     * Drops the action once the service is destroyed or the executor is shut down, so late
     * callbacks do not run against a torn-down service.
     */
    public final void enqueue(Function0 action) {
        if (!destroyed && !executor.isShutdown()) {
            executor.execute(new DispatchTask(1, this, action));
        }
    }

    /**
     * Restarts the cycle only when the best network actually changes; clearing connecting lets the
     * reconnect below go ahead even in the middle of a connect.
     */
    public final void onNetworkChanged() {
        if (!running) {
            return;
        }
        final Network network = networkTracker.getBestNetwork();
        if (Checks.areEqual(network, activeNetwork)) {
            return;
        }
        activeNetwork = network;
        connecting = false;
        reconnect(false);
    }

    /**
     * Starts a new connect cycle; force lets it preempt a cycle still in progress, and without it
     * a call made while connecting is ignored.
     */
    public final void reconnect(boolean force) {
        if (!running || (connecting && !force)) {
            return;
        }
        // The generation is bumped before cancelling, so jobs from the old cycle hold a stale
        // number.
        final long current = ++generation;
        cancelJobs();
        connecting = false;
        tunnelChecking = false;
        lastNetwork = null;
        activeNetwork = networkTracker.getBestNetwork();
        final NetworkStateMonitor networkStateMonitor = NetworkStateMonitor.INSTANCE;
        final Network selected = activeNetwork;
        synchronized (networkStateMonitor) {
            final NetworkState previous = NetworkStateMonitor.state;
            if (previous.owner == this) {
                NetworkStateMonitor.state = new NetworkState(this, selected, previous.selectionEpoch + 1L,
                        previous.lastFailure, 12);
            }
        }
        // With a tun already up, traffic moves to the new network at once; an empty array is
        // passed when there is none, and a throw is reported as null.
        if (tunnelDescriptor != null) {
            Boolean updated;
            try {
                final Network underlying = activeNetwork;
                updated = setUnderlyingNetworks(underlying == null ? new Network[0] : new Network[]{underlying});
            } catch (Throwable throwable) {
                updated = null;
            }
            networkStateMonitor.updateConnected(this, updated);
        }
        // With no usable network the core stops but the tun interface stays open, and
        // onNetworkChanged restarts the cycle when a network appears.
        if (activeNetwork == null) {
            NetworkStateMonitor.INSTANCE.updateStage(this, "waiting_for_network");
            stopCore();
            // 12 sets bits 4 and 8, which drop latency and firstRequestMs and keep the reason.
            updateNotification(this, "waiting", "network_unavailable", null, null, 12);
            return;
        }
        connecting = true;
        // 14 also sets bit 2, so only the type reaches VpnState.
        updateNotification(this, tunnelDescriptor == null ? "connecting" : "reconnecting", null, null, null, 14);
        final Network network = activeNetwork;
        final String token = store.read().optString("token");
        final JSONObject snapshot = store.read();
        final long now = System.currentTimeMillis();
        // A stored connection is reused only when it was verified within the last six hours.
        JSONObject cached = null;
        // age >= 0 rejects a stamp in the future; a stamp 5 hours old gives 18,000,000 ms and
        // passes, while 7 hours gives 25,200,000 ms and is refused. Any parse or validation error
        // falls back to fetching.
        try {
            final long age = now - snapshot.optLong("verified_at", 0L);
            if (age >= 0 && age <= VERIFIED_TTL && snapshot.has("verified_at")) {
                final String connection = snapshot.optString("connection");
                if (!StringUtils.isBlank(connection)) {
                    final JSONObject candidate = new JSONObject(connection);
                    UpdateUtils.validateConfig(candidate, now);
                    cached = candidate;
                }
            }
        } catch (Throwable throwable) {
            cached = null;
        }
        // Records whether the cached config got the core running; it is handed to the account
        // listener along with the generation and the token.
        final ConfigFlag started = new ConfigFlag();
        if (cached != null) {
            try {
                // false leaves lastVerifiedTime at 0 for this start.
                startTunnel(cached, false);
                started.value = true;
            } catch (Exception e) {
                NetworkStateMonitor.INSTANCE.recordFailure(this, "validating_config", e);
                stopCore();
            }
        }
        // A fresh config is requested even after a cached start, bound to the network chosen
        // above.
        NetworkStateMonitor.INSTANCE.updateStage(this, "fetching_config");
        configJob = jobScheduler.submit(JOB_TIMEOUT,
                new TokenRequest(token, network, 0),
                new AccountListener(this, current, token, started, 2));
    }

    /**
     * Applies a config from the server: it validates the config, stores it with the current time
     * as verified_at, and restarts the core only if the outbound differs from the running one.
     */
    public final void handleConfig(JSONObject connection) {
        try {
            final NetworkStateMonitor networkStateMonitor = NetworkStateMonitor.INSTANCE;
            networkStateMonitor.updateStage(this, "validating_config");
            final long verifiedAt = System.currentTimeMillis();
            UpdateUtils.validateConfig(connection, verifiedAt);
            store.update(new StoreTask(connection, verifiedAt, 1));
            lastVerifiedTime = SystemClock.elapsedRealtime();

            final boolean outboundChanged = !Checks.areEqual(activeOutboundJson, connection.getJSONObject("outbound").toString());
            // With the same outbound on a running core, the core is kept and only the stage and
            // listeners are refreshed.
            if (coreRunning && !outboundChanged) {
                networkStateMonitor.updateStage(this, lastNetwork == null ? "checking_tunnel" : "connected");
                VpnState.notifyListeners(Collections.singletonMap("type", "accountChanged"));
                return;
            }
            // Bumping the generation makes tasks from the earlier start stale, alongside the
            // explicit cancel of the probe.
            generation++;
            if (tunnelCheckJob != null) {
                tunnelCheckJob.cancel();
            }
            tunnelCheckJob = null;
            tunnelChecking = false;
            lastNetwork = null;
            // true stamps lastVerifiedTime with the current elapsed time once the core starts.
            startTunnel(connection, true);
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Brings the core up on the active network; when running, it stops the core first, and a
     * failed runXray stops it again.
     */
    public final void startTunnel(JSONObject connection, boolean reused) {
        try {
            if (!running) {
                return;
            }
            stopCore();
            final Network network = activeNetwork;
            if (network == null) {
                Errors.checkFailed("network_unavailable");
                return;
            }
            // The interface is established only while none is held, and it is reused across
            // reconnects.
            if (tunnelDescriptor == null) {
                NetworkStateMonitor.INSTANCE.updateStage(this, "creating_vpn");
                // Routes all IPv4 and IPv6 traffic into the tun with a single DNS server;
                // establish returns null when the app has no VPN permission.
                final ParcelFileDescriptor descriptor = new Builder()
                        .setSession("RenraZo").setMtu(1400)
                        .setUnderlyingNetworks(new Network[]{network})
                        .addAddress("172.23.0.2", 30)
                        .addAddress("fdfe:dcba:9876::2", 126)
                        .addRoute("0.0.0.0", 0).addRoute("::", 0)
                        .addDnsServer("1.1.1.1")
                        .setConfigureIntent(PendingIntent.getActivity(this, 0,
                                new Intent(this, MainActivity.class), PendingIntent.FLAG_IMMUTABLE))
                        .establish();
                if (descriptor == null) {
                    Errors.checkFailed("permission_required");
                    return;
                }
                tunnelDescriptor = descriptor;
            }
            final NetworkStateMonitor networkStateMonitor = NetworkStateMonitor.INSTANCE;
            networkStateMonitor.updateConnected(this, setUnderlyingNetworks(new Network[]{network}));
            // The same dialController instance is registered here and passed to setDNS below.
            final SettingsStore dialController = new SettingsStore(5, this);
            LibXray.registerDialerController(dialController);
            final LinkProperties linkProperties = connectivityManager.getLinkProperties(network);
            if (linkProperties != null) {
                final List<InetAddress> servers = linkProperties.getDnsServers();
                if (servers != null) {
                    // Only the first DNS server of the underlying network is used; with no server,
                    // no address or no link properties, control falls through to dns_unavailable.
                    final InetAddress server = servers.isEmpty() ? null : servers.get(0);
                    if (server != null) {
                        final String ip = server.getHostAddress();
                        if (ip != null) {
                            LibXray.setDNS(dialController, ip.contains(":") ? "[" + ip + "]:53" : ip + ":53");
                            final JSONObject outbound = connection.getJSONObject("outbound");
                            // The core config embeds the tun file descriptor, so the tun must
                            // exist before this call.
                            final JSONObject xrayConfig = UpdateUtils.buildXrayConfig(outbound, tunnelDescriptor.getFd());
                            networkStateMonitor.updateStage(this, "starting_core");
                            // Set before runXray, so the stopCore in the catch sends stopXray for
                            // a half-started core.
                            coreRunning = true;
                            try {
                                callXray("runXray", new JSONObject().put("xrayJson", xrayConfig.toString()));
                            } catch (Exception e) {
                                stopCore();
                                throw e;
                            }
                            healthFailures = 0;
                            retryCount = 0;
                            activeOutboundJson = connection.getJSONObject("outbound").toString();
                            lastVerifiedTime = reused ? SystemClock.elapsedRealtime() : 0;
                            VpnState.notifyListeners(Collections.singletonMap("type", "accountChanged"));
                            final long current = generation;
                            // Follow-up task half a second after the start, carrying this
                            // generation.
                            executor.schedule(new RetryTask(this, current, 0), 500, TimeUnit.MILLISECONDS);
                            return;
                        }
                    }
                }
            }
            Errors.checkFailed("dns_unavailable");
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * An account refresh runs only when no connect is in progress, no refresh is pending and
     * lastNetwork is known.
     */
    public final void refreshAccount() {
        if (connecting || accountJob != null || lastNetwork == null) {
            return;
        }
        // Stamped when the request is submitted, not when it succeeds.
        lastVerifiedTime = SystemClock.elapsedRealtime();
        final long current = generation;
        final Network network = lastNetwork;
        final String token = store.read().optString("token");
        accountJob = jobScheduler.submit(JOB_TIMEOUT, new TokenRequest(token, network, 1),
                new UpdateAction(this, current, token));
    }

    /**
     * tunnelChecking keeps one probe outstanding; reconnect and handleConfig clear it.
     */
    public final void checkTunnel() {
        if (tunnelChecking || !coreRunning || !running) {
            return;
        }
        NetworkStateMonitor.INSTANCE.updateStage(this, "checking_tunnel");
        tunnelChecking = true;
        final long current = generation;
        tunnelCheckJob = jobScheduler.submit(PROBE_TIMEOUT, new TunnelProbe(1, this),
                new StoreTask(this, current, 0));
    }

    public final void scheduleRetry(String reason) {
        NetworkStateMonitor.INSTANCE.updateStage(this, "retry_wait");
        updateNotification(this, "reconnecting", reason, null, null, 12);
        final long current = generation;
        // The delay doubles per attempt: retryCount 0, 1, 2, 3 and 4 give 2, 4, 8, 16 and 32 s;
        // from 5 on, 2 << 5 = 64 is capped to 60 s.
        final int delay = Math.min(60, 2 << Math.min(retryCount++, 5));
        // Only one retry stays pending; cancel(false) lets a retry that is already running finish.
        if (retryFuture != null) {
            retryFuture.cancel(false);
        }
        retryFuture = executor.schedule(new RetryTask(this, current, 1), delay, TimeUnit.SECONDS);
    }

    // Bits 2, 4 and 8 of defaults drop the reason, latency and firstRequestMs arguments.
    public static void updateNotification(RenraZoVpnService service, String type, String reason,
                                          Long latency, Long firstRequestMs, int defaults) {
        if ((defaults & 2) != 0) {
            reason = null;
        }
        if ((defaults & 4) != 0) {
            latency = null;
        }
        if ((defaults & 8) != 0) {
            firstRequestMs = null;
        }
        VpnState.instance.updateState(type, reason, latency, firstRequestMs);
        // Reposts under the foreground ID, so the notification text follows the type.
        service.getSystemService(NotificationManager.class).notify(NOTIFICATION_ID, service.buildNotification(type));
    }

    public final void blockAccess(String reason) {
        // The store update runs before stopVpn, whose own store update and state change follow.
        store.update(new UpdateStateChange(this, reason));
        stopVpn("blocked", reason);
        VpnState.notifyListeners(Collections.singletonMap("type", "accountChanged"));
    }

    /**
     * May be called while the core is not running, in which case only the DNS reset is attempted;
     * failures of both native calls are ignored.
     */
    public final void stopCore() {
        activeOutboundJson = null;
        lastNetwork = null;
        if (coreRunning) {
            try {
                callXray("stopXray", new JSONObject());
            } catch (Exception ignored) {}
            coreRunning = false;
        }
        try {
            LibXray.resetDNS();
        } catch (Exception ignored) {}
    }

    public final void stopVpn(String nextState, String reason) {
        try {
            // running is cleared and the generation bumped first, so earlier work carries a stale
            // number and startTunnel returns early; the core is stopped before its tun is closed.
            running = false;
            generation++;
            cancelJobs();
            connecting = false;
            stopCore();
            if (tunnelDescriptor != null) {
                tunnelDescriptor.close();
            }
            tunnelDescriptor = null;
            try {
                store.update(new StoreAction(3));
            } catch (Exception ignored) {}
            VpnState.setState(nextState, reason);
            // Removes the foreground notification; in the blocked case a notice is reposted under
            // the separate ID so it stays visible.
            stopForeground(STOP_FOREGROUND_REMOVE);
            if ("blocked".equals(nextState)) {
                getSystemService(NotificationManager.class).notify(BLOCKED_NOTIFICATION_ID, buildNotification(nextState));
            }
            stopSelf();
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Each handle is nulled after cancelling, so refreshAccount and scheduleRetry see no pending
     * work.
     */
    public final void cancelJobs() {
        if (configJob != null) configJob.cancel();
        configJob = null;
        if (accountJob != null) accountJob.cancel();
        accountJob = null;
        if (tunnelCheckJob != null) tunnelCheckJob.cancel();
        tunnelCheckJob = null;
        if (retryFuture != null) retryFuture.cancel(false);
        retryFuture = null;
    }

    /**
     * Wraps the call in an envelope with apiVersion 3, the method name and the payload, then
     * parses the JSON reply, which must report success true.
     */
    public static JSONObject callXray(String method, JSONObject payload) throws JSONException {
        final String raw = LibXray.invoke(
                new JSONObject().put("apiVersion", 3).put("method", method).put("payload", payload).toString());
        final JSONObject result = new JSONObject(raw);
        if (!result.optBoolean("success")) {
            Errors.checkFailed("core_failure");
            // Errors.checkFailed throws, so a reply without success true never returns.
            return null;
        }
        return result;
    }

    /**
     * Keeps networkTracker.networks as a map of internet-capable, non-VPN networks to whether each
     * is Wi-Fi; a network that loses either condition is removed.
     */
    public final void trackNetwork(Network network, NetworkCapabilities capabilities) {
        final boolean available = capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        final boolean vpn = capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN);
        final boolean wifi = capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
        final LinkedHashMap networks = networkTracker.networks;
        if (available && !vpn) {
            networks.put(network, wifi);
            return;
        }
        networks.remove(network);
    }

    /**
     * Accepts a state key or the literal "Connecting…" passed at startup; the language comes from
     * the store, defaults to en when missing or unreadable, and selects one of four title tables.
     */
    public final Notification buildNotification(String type) {
        final String language;
        {
            String l;
            try {
                l = store.read().optString("language", "en");
            } catch (Exception ignored) {
                l = "en";
            }
            language = l;
        }
        final String state = type.equals("Connecting\u2026") ? "connecting" : type;
        final Map localized;
        if ("zh".equals(language)) {
            localized = MapUtils.mapOf(new KeyValue[]{
                    new KeyValue("connected", "\u5df2\u8fde\u63a5"),
                    new KeyValue("waiting", "\u7b49\u5f85\u7f51\u7edc\u8fde\u63a5"),
                    new KeyValue("reconnecting", "\u6b63\u5728\u91cd\u65b0\u8fde\u63a5\u2026"),
                    new KeyValue("connecting", "\u6b63\u5728\u8fde\u63a5\u2026"),
                    new KeyValue("blocked", "\u670d\u52a1\u672a\u751f\u6548"),
                    new KeyValue("disconnect", "\u65ad\u5f00\u8fde\u63a5"),
                    new KeyValue("vpn", "VPN \u8bbe\u7f6e")});
        } else if ("fa".equals(language)) {
            localized = MapUtils.mapOf(new KeyValue[]{
                    new KeyValue("connected", "\u0645\u062a\u0635\u0644"),
                    new KeyValue("waiting",
                            "\u062f\u0631 \u0627\u0646\u062a\u0638\u0627\u0631 \u0627\u06cc\u0646\u062a\u0631\u0646\u062a"),
                    new KeyValue("reconnecting",
                            "\u062f\u0631 \u062d\u0627\u0644 \u0627\u062a\u0635\u0627\u0644 \u062f\u0648\u0628\u0627\u0631\u0647\u2026"),
                    new KeyValue("connecting",
                            "\u062f\u0631 \u062d\u0627\u0644 \u0627\u062a\u0635\u0627\u0644\u2026"),
                    new KeyValue("blocked",
                            "\u062f\u0633\u062a\u0631\u0633\u06cc \u0641\u0639\u0627\u0644 \u0646\u06cc\u0633\u062a"),
                    new KeyValue("disconnect", "\u0642\u0637\u0639 \u0627\u062a\u0635\u0627\u0644"),
                    new KeyValue("vpn",
                            "\u062a\u0646\u0638\u06cc\u0645\u0627\u062a \u0648\u06cc\u200c\u067e\u06cc\u200c\u0627\u0646")});
        } else if ("ar".equals(language)) {
            localized = MapUtils.mapOf(new KeyValue[]{
                    new KeyValue("connected", "\u0645\u062a\u0635\u0644"),
                    new KeyValue("waiting",
                            "\u0641\u064a \u0627\u0646\u062a\u0638\u0627\u0631 \u0627\u0644\u0634\u0628\u0643\u0629"),
                    new KeyValue("reconnecting",
                            "\u062c\u0627\u0631\u064d \u0625\u0639\u0627\u062f\u0629 \u0627\u0644\u0627\u062a\u0635\u0627\u0644\u2026"),
                    new KeyValue("connecting",
                            "\u062c\u0627\u0631\u064d \u0627\u0644\u0627\u062a\u0635\u0627\u0644\u2026"),
                    new KeyValue("blocked",
                            "\u0627\u0644\u0648\u0635\u0648\u0644 \u063a\u064a\u0631 \u0645\u0641\u0639\u0651\u0644"),
                    new KeyValue("disconnect", "\u0642\u0637\u0639 \u0627\u0644\u0627\u062a\u0635\u0627\u0644"),
                    new KeyValue("vpn", "\u0625\u0639\u062f\u0627\u062f\u0627\u062a VPN")});
        } else {
            localized = MapUtils.mapOf(new KeyValue[]{
                    new KeyValue("connected", "Connected"),
                    new KeyValue("waiting", "Waiting for a network"),
                    new KeyValue("reconnecting", "Reconnecting\u2026"),
                    new KeyValue("connecting", "Connecting\u2026"),
                    new KeyValue("blocked", "Access unavailable"),
                    new KeyValue("disconnect", "Disconnect"),
                    new KeyValue("vpn", "VPN settings")});
        }
        final PendingIntent open = PendingIntent.getActivity(
                this, 0, new Intent(this, MainActivity.class),
                PendingIntent.FLAG_IMMUTABLE);
        // With always-on VPN, the button opens the system VPN settings instead of sending
        // DISCONNECT_ACTION; request codes 0, 1 and 2 keep the pending intents apart.
        final PendingIntent action = VpnState.alwaysOn
                ? PendingIntent.getActivity(
                this, 2, new Intent(Settings.ACTION_VPN_SETTINGS), PendingIntent.FLAG_IMMUTABLE)
                : PendingIntent.getService(
                this, 1, new Intent(this, RenraZoVpnService.class).setAction(DISCONNECT_ACTION),
                PendingIntent.FLAG_IMMUTABLE);
        // An unknown state falls back to the connecting title.
        final String title = (String) localized.get(state);
        final Notification.Builder builder = new Notification.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_lock_lock)
                .setContentTitle("RenraZo \u00b7 " + (title == null ? (String) localized.get("connecting") : title))
                .setContentIntent(open).setOngoing(!state.equals("blocked"))
                .setAutoCancel(state.equals("blocked")).setOnlyAlertOnce(true)
                .setCategory(Notification.CATEGORY_SERVICE)
                .setVisibility(Notification.VISIBILITY_PUBLIC);
        // Blocked notices carry no action button.
        if (!state.equals("blocked")) {
            builder.addAction(new Notification.Action.Builder(
                    null, (CharSequence) localized.get(VpnState.alwaysOn ? "vpn" : "disconnect"), action).build());
        }
        return builder.build();
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable is thrown unchanged, and callers
        // write throw sneakyThrow(...) so the compiler sees the path end.
        throw (T) thrown;
    }
}
