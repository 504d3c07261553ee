/*
 * Hosts the app's UI channel. onMethodCall routes named calls to background work, to system
 * screens or to activity-result flows, and either answers the given ChannelResult directly or
 * passes it along. Blocking work goes to a single-thread I/O executor and diagnostics to a
 * separate executor. Time-limited work goes to a TimeoutScheduler, with a failure handler for each
 * submission. Multi-step flows (activation scan or image pick, VPN connect, notification
 * permission, sign-in redirect, package install) keep their pending result or flag in fields. They
 * finish in onActivityResult, onRequestPermissionsResult, onNewIntent or onResume, while
 * requestCounter is the generation number shared by sign-in, activation, token exchange and
 * sign-out.
 */
package com.renrazo.android;

import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.VpnService;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.util.Base64;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.DeferredAction;
import unnamed.ActivationCodec;
import unnamed.ActivityRunnable;
import unnamed.ApiClient;
import unnamed.AppStateTask;
import unnamed.BackgroundCall;
import unnamed.BoundTask;
import unnamed.ChannelCall;
import unnamed.ChannelCallHandler;
import unnamed.ChannelResult;
import unnamed.Checks;
import kotlin.collections.CollectionsKt;
import unnamed.ConfigFlag;
import unnamed.HostActivity;
import unnamed.InboxTask;
import unnamed.IntRange;
import unnamed.IntRangeIterator;
import kotlin.sequences.Sequence;
import unnamed.TimeoutScheduler;
import unnamed.KeyValue;
import unnamed.MapUtils;
import unnamed.PendingInstall;
import unnamed.SettingsUpdate;
import unnamed.PkceTokenExchange;
import java.nio.charset.StandardCharsets;
import kotlin.jvm.functions.Function0;
import unnamed.ScanRequest;
import unnamed.ScanResultParser;
import unnamed.Sequences;
import unnamed.SettingsStore;
import unnamed.SingleShotCallback;
import unnamed.StoreAction;
import unnamed.StreamChannel;
import unnamed.Transformer;
import unnamed.UpdateAction;
import unnamed.UpdateActionHandler;
import unnamed.UpdateState;
import unnamed.UpdateUtils;
import unnamed.VpnState;

public final class MainActivity extends HostActivity implements ChannelCallHandler {
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Single thread, so runOnIo tasks and the token exchange run one at a time in submission
     * order; onDestroy calls shutdown, which lets queued tasks finish.
     */
    public final ExecutorService ioExecutor = Executors.newSingleThreadExecutor();
    /**
     * Diagnostics get their own thread so they do not wait behind I/O tasks; onDestroy stops it
     * with shutdownNow, which interrupts a running task and drops queued ones.
     */
    public final ExecutorService diagnosticsExecutor = Executors.newSingleThreadExecutor();
    public final TimeoutScheduler timeoutScheduler = new TimeoutScheduler();
    /**
     * Generation counter bumped by signIn, activateGuest and signOut; handleAuthorizationUri and
     * activateGuest hand the current value to their task, and signOut with a token only proceeds
     * while the counter still equals that token.
     */
    public final AtomicLong requestCounter = new AtomicLong();
    /**
     * Registered in VpnState.listeners by attachListener and removed again in onDestroy.
     */
    public final UpdateActionHandler eventListener = new UpdateActionHandler(this, 11);
    /**
     * Event sink set by attachListener; while it is null, an OPEN_INBOX intent is parked in
     * pendingOpenInbox instead of being delivered.
     */
    public SingleShotCallback dataListener;
    public SettingsStore store;
    /**
     * Result of the single in-flight activation scan (request 44) or image pick (request 45);
     * while non-null, both calls answer busy. Cleared when launching fails or in onActivityResult.
     */
    public ChannelResult pendingCallback;
    /**
     * Result of the in-flight connect call, answered and cleared by startVpn or by a refused VPN
     * consent; while set, connect and requestNotifications answer busy.
     */
    public ChannelResult connectCallback;
    /**
     * Result of a standalone notification permission request (code 43), answered in
     * onRequestPermissionsResult.
     */
    public ChannelResult notificationCallback;
    /**
     * True between onResume and onPause; startInstall and resumePendingInstall do nothing while it
     * is false.
     */
    public boolean resumed;
    public boolean updateRequested;
    /**
     * Set when startInstall opens the unknown-sources settings page; the next onResume clears it
     * and checks whether installs are now allowed.
     */
    public boolean awaitingInstallPermission;
    /**
     * Set after resumePendingInstall launches the installer screen; the next onResume clears it
     * and runs a follow-up check.
     */
    public boolean awaitingInstallResume;
    /**
     * Blocks a second startInstall once an install task has been submitted.
     */
    public boolean installInProgress;
    /**
     * Remembers an OPEN_INBOX request that arrived before the event sink existed; attachListener
     * delivers and clears it.
     */
    public boolean pendingOpenInbox;

    /**
     * Queues the action on the single I/O thread, wrapped in a BackgroundCall together with the
     * caller's result and this activity.
     */
    public static void runOnIo(Function0 action, ChannelResult result, MainActivity activity) {
        activity.ioExecutor.execute(new BackgroundCall(action, result, activity));
    }

    /**
     * Submits the task with a 30-second limit and an InboxTask failure handler that carries the
     * caller's result and the code update_failed; used by the update, inbox, notice and status
     * calls.
     */
    public static void runWithTimeout(MainActivity activity, ChannelResult result, Transformer create) {
        activity.timeoutScheduler.submit(30000L, create, new InboxTask(activity, result, "update_failed"));
    }

    // Converts JSON values into plain maps and lists, JSON null into null.
    public static Object jsonToJava(Object json) throws JSONException {
        // JSONObject.NULL is the value org.json uses for an explicit null, so it is checked
        // alongside a Java null.
        if (json == null || json.equals(JSONObject.NULL)) {
            return null;
        }
        if (json instanceof JSONObject) {
            JSONObject jsonObject = (JSONObject) json;
            Iterator<String> keys = jsonObject.keys();
            Sequence keySequence = Sequences.toSequence(keys);
            // LinkedHashMap keeps the keys in the order the object's key iterator returned them.
            Map map = new LinkedHashMap<>();
            for (Iterator iterator = keySequence.iterator(); iterator.hasNext();) {
                String next = (String) iterator.next();
                map.put(next, jsonToJava(jsonObject.get(next)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            JSONArray array = (JSONArray) json;
            int length = array.length();
            IntRange intRange;
            // For a 3-element array the range is 0..2 with step 1, so elements 0, 1 and 2 are
            // converted in order.
            if (length <= Integer.MIN_VALUE) {
                intRange = IntRange.EMPTY;
            } else {
                intRange = new IntRange(0, length - 1, 1);
            }
            // The list is presized from the range's size, falling back to 10 when no size is
            // known.
            ArrayList destination = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(intRange, 10));
            IntRangeIterator intRangeIterator = (IntRangeIterator) intRange.iterator();
            while (intRangeIterator.hasNext) {
                destination.add(jsonToJava(array.get(intRangeIterator.nextInt())));
            }
            return destination;
        }
        // Any other value, such as a string, number or boolean, is returned unchanged.
        return json;
    }

    // Dispatches platform channel calls by method name.
    @Override // unnamed.ChannelCallHandler
    public final void onMethodCall(ChannelCall call, ChannelResult result) {
        String method = call.method;
        switch (method) {
            case "scanActivation": {
                // Scan and image pick share pendingCallback, so only one activation capture can be
                // in flight at a time.
                if (this.pendingCallback != null) {
                    result.error("busy", "busy", null);
                    return;
                }
                this.pendingCallback = result;
                try {
                    SettingsStore store = this.store;
                    if (store == null) {
                        Checks.throwUninitialized("store");
                        throw null;
                    }
                    // The prompt follows the stored language: zh, fa and ar each get their own
                    // text, and any other value, including a missing one, gets the English prompt.
                    String language = store.read().optString("language");
                    String prompt;
                    if ("zh".equals(language)) {
                        prompt = "\u626b\u63cf ExampleVPN \u6fc0\u6d3b\u4e8c\u7ef4\u7801";
                    } else if ("fa".equals(language)) {
                        prompt = "\u06a9\u06cc\u0648\u0622\u0631\u06a9\u062f \u0641\u0639\u0627\u0644\u200c\u0633\u0627\u0632\u06cc ExampleVPN \u0631\u0627 \u0627\u0633\u06a9\u0646 \u06a9\u0646";
                    } else if ("ar".equals(language)) {
                        prompt = "\u0627\u0645\u0633\u062d \u0631\u0645\u0632 \u062a\u0641\u0639\u064a\u0644 ExampleVPN";
                    } else {
                        prompt = "Scan the ExampleVPN activation QR";
                    }
                    // The scanner is limited to QR codes, with no beep, no saved barcode image,
                    // unlocked orientation and a 120000 ms (two minute) timeout; its result
                    // returns to onActivityResult as request 44.
                    ScanRequest request = new ScanRequest();
                    request.captureActivity = ActivationCaptureActivity.class;
                    request.formats = Arrays.asList(new String[]{"QR_CODE"});
                    Boolean disabled = Boolean.FALSE;
                    request.extras.put("BEEP_ENABLED", disabled);
                    request.extras.put("BARCODE_IMAGE_ENABLED", disabled);
                    request.extras.put("SCAN_ORIENTATION_LOCKED", disabled);
                    Long timeout = 120000L;
                    request.extras.put("TIMEOUT", timeout);
                    request.extras.put("PROMPT_MESSAGE", prompt);
                    startActivityForResult(request.createIntent(this), 44);
                    return;
                } catch (Exception e) {
                    // Launching failed, so the slot is freed and the caller gets activation_camera
                    // instead of waiting for a result that will not come.
                    this.pendingCallback = null;
                    result.error("activation_camera", "activation_camera", null);
                    return;
                }
            }
            case "bootstrap":
                runOnIo(new AppStateTask(this, 5), result, this);
                return;
            case "startUpdate":
                // startUpdate and cancelUpdate set or clear updateRequested before handing their
                // work to the 30-second scheduler.
                this.updateRequested = true;
                runWithTimeout(this, result, new UpdateActionHandler(this, 5));
                return;
            case "cancelUpdate":
                this.updateRequested = false;
                runWithTimeout(this, result, new UpdateActionHandler(this, 6));
                return;
            case "resetLocal":
                runOnIo(new AppStateTask(this, 3), result, this);
                return;
            case "installUpdate":
                this.updateRequested = false;
                // startInstall may do nothing (not resumed, or already installing), yet the call
                // is answered with success right away.
                startInstall();
                result.success(null);
                return;
            case "inboxSnapshot":
                runWithTimeout(this, result, new UpdateActionHandler(this, 3));
                return;
            case "account":
                runOnIo(new AppStateTask(this, 1), result, this);
                return;
            case "logout":
                runOnIo(new AppStateTask(this, 2), result, this);
                return;
            case "updateStatus":
                runWithTimeout(this, result, new UpdateActionHandler(this, 4));
                return;
            case "signIn": {
                try {
                    // Starts a new generation before the flow begins; work holding an earlier
                    // captured value now carries a stale one.
                    this.requestCounter.incrementAndGet();
                    // PKCE: random verifier and state, S256 challenge.
                    byte[] verifierBytes = new byte[32];
                    new SecureRandom().nextBytes(verifierBytes);
                    // 32 random bytes encode to 43 URL-safe characters with no padding or line
                    // breaks; the state value below has the same form.
                    String verifier = Base64.encodeToString(verifierBytes, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
                    byte[] stateBytes = new byte[32];
                    new SecureRandom().nextBytes(stateBytes);
                    String state = Base64.encodeToString(stateBytes, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
                    MessageDigest digest = MessageDigest.getInstance("SHA-256");
                    byte[] bytes = verifier.getBytes(StandardCharsets.UTF_8);
                    // The challenge is SHA-256 of the verifier's UTF-8 bytes, another 32 bytes
                    // that encode to 43 characters.
                    String challenge = Base64.encodeToString(digest.digest(bytes), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
                    SettingsStore store = this.store;
                    if (store == null) {
                        Checks.throwUninitialized("store");
                        throw null;
                    }
                    // Verifier and state are stored before the browser opens, since the redirect
                    // may come back through a later onNewIntent or a fresh onCreate.
                    store.update(new SettingsUpdate(0, verifier, state));
                    SettingsStore store2 = this.store;
                    if (store2 == null) {
                        Checks.throwUninitialized("store");
                        throw null;
                    }
                    String language = store2.read().optString("language", "en");
                    // The authorize request carries only the challenge, the state and the language
                    // (default en); the verifier is not part of it.
                    Uri uri = Uri.parse(ApiClient.baseUrl + "/mobile/authorize/").buildUpon()
                            .appendQueryParameter("code_challenge", challenge).appendQueryParameter("state", state)
                            .appendQueryParameter("lang", language).build();
                    // The BROWSABLE category restricts the VIEW intent to apps that accept browser
                    // links; if none can handle it, the exception is reported as
                    // browser_unavailable.
                    startActivity(new Intent("android.intent.action.VIEW", uri)
                            .addCategory("android.intent.category.BROWSABLE"));
                    result.success(null);
                    return;
                } catch (Exception e) {
                    result.error("browser_unavailable", "browser_unavailable", null);
                    return;
                }
            }
            case "pickActivation": {
                if (this.pendingCallback != null) {
                    result.error("busy", "busy", null);
                    return;
                }
                this.pendingCallback = result;
                try {
                    // Opens the document picker for one openable image with read permission on the
                    // returned URI; the choice comes back to onActivityResult as request 45.
                    startActivityForResult(new Intent("android.intent.action.OPEN_DOCUMENT")
                            .addCategory("android.intent.category.OPENABLE").setType("image/*").addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION), 45);
                    return;
                } catch (Exception e) {
                    this.pendingCallback = null;
                    result.error("activation_gallery", "activation_gallery", null);
                    return;
                }
            }
            case "diagnostics": {
                AppStateTask task = new AppStateTask(this, 4);
                // Uses diagnosticsExecutor directly instead of runOnIo, so it does not queue
                // behind the I/O work.
                this.diagnosticsExecutor.execute(new BackgroundCall(task, result, this));
                return;
            }
            case "readNotice":
                runWithTimeout(this, result, new BoundTask(call, this));
                return;
            case "systemSettings": {
                // A missing or unknown page value falls back to the system VPN settings.
                String page = (String) call.argument("page");
                Intent intent;
                if ("notifications".equals(page)) {
                    intent = new Intent("android.settings.APP_NOTIFICATION_SETTINGS")
                            .putExtra("android.provider.extra.APP_PACKAGE", getPackageName());
                } else if ("battery".equals(page)) {
                    intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS",
                            Uri.fromParts("package", getPackageName(), null));
                } else {
                    intent = new Intent("android.settings.VPN_SETTINGS");
                }
                try {
                    startActivity(intent);
                    result.success(null);
                    return;
                } catch (Exception e) {
                    result.error("settings_unavailable", "settings_unavailable", null);
                    return;
                }
            }
            case "open": {
                String page = (String) call.argument("page");
                String url;
                // Each known page maps to a fixed address; a null or unknown page gives
                // invalid_request without launching anything.
                if (page != null) {
                    switch (page) {
                        case "support":
                            url = ApiClient.baseUrl + "/dashboard/support/";
                            break;
                        case "telegram":
                            url = "https://t.me/ExampleVpnBot";
                            break;
                        case "account":
                            url = ApiClient.baseUrl + "/dashboard/";
                            break;
                        case "privacy":
                            url = ApiClient.baseUrl + "/privacy/";
                            break;
                        case "terms":
                            url = ApiClient.baseUrl + "/terms/";
                            break;
                        case "coreSource":
                            url = "https://github.com/XTLS/Xray-core/tree/v26.11.9";
                            break;
                        default:
                            url = null;
                            break;
                    }
                } else {
                    url = null;
                }
                if (url == null) {
                    result.error("invalid_request", "invalid_request", null);
                    return;
                }
                try {
                    startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
                    result.success(null);
                    return;
                } catch (Exception e) {
                    result.error("browser_unavailable", "browser_unavailable", null);
                    return;
                }
            }
            case "inbox":
                runWithTimeout(this, result, new UpdateActionHandler(this, 2));
                return;
            case "requestNotifications":
                // Below Android 13 (TIRAMISU) there is no runtime notification permission, so the
                // call succeeds at once, as it does when the permission is already granted.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && checkSelfPermission("android.permission.POST_NOTIFICATIONS") != PackageManager.PERMISSION_GRANTED) {
                    // A pending connect may itself be asking for the same permission (code 41), so
                    // a second dialog is refused as busy.
                    if (this.notificationCallback == null && this.connectCallback == null) {
                        this.notificationCallback = result;
                        requestPermissions(new String[]{"android.permission.POST_NOTIFICATIONS"}, 43);
                        return;
                    }
                    result.error("busy", "busy", null);
                    return;
                }
                result.success(null);
                return;
            case "disconnect":
                // With an always-on VPN the service is not stopped; the user is sent to the VPN
                // settings instead, and the call still reports success.
                if (VpnState.alwaysOn) {
                    startActivity(new Intent("android.settings.VPN_SETTINGS"));
                } else {
                    stopVpn();
                }
                result.success(null);
                return;
            case "connect": {
                if (this.connectCallback != null) {
                    result.error("busy", "busy", null);
                    return;
                }
                this.connectCallback = result;
                // Connect asks for notification permission first (code 41);
                // onRequestPermissionsResult then moves on to VPN consent whatever the answer was.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && checkSelfPermission("android.permission.POST_NOTIFICATIONS") != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{"android.permission.POST_NOTIFICATIONS"}, 41);
                    return;
                }
                // prepare returns null when this app already holds VPN consent, so the service
                // starts directly; otherwise the consent screen returns as request 42.
                Intent vpnIntent = VpnService.prepare(this);
                if (vpnIntent == null) {
                    startVpn();
                    return;
                }
                startActivityForResult(vpnIntent, 42);
                return;
            }
            case "accountSnapshot":
                runOnIo(new AppStateTask(this, 0), result, this);
                return;
            case "activateGuest": {
                String code;
                try {
                    String raw = (String) call.argument("code");
                    // A null argument is normalized as an empty string; any exception from
                    // normalizing is reported as invalid_activation.
                    code = ActivationCodec.normalize(raw == null ? "" : raw);
                } catch (Exception e) {
                    result.error("invalid_activation", "invalid_activation", null);
                    return;
                }
                // The new generation goes into UpdateAction, which runs with a 30-second limit and
                // an InboxTask failure handler carrying activation_failed.
                long generation = this.requestCounter.incrementAndGet();
                UpdateAction task = new UpdateAction(code, this, generation);
                this.timeoutScheduler.submit(30000L, task, new InboxTask(this, result, "activation_failed"));
                return;
            }
            case "preferences":
                runOnIo(new DeferredAction(1, call, this), result, this);
                return;
            default:
                break;
        }
        // Reached only from the default branch; every handled case returns before this line.
        result.notImplemented();
    }

    @Override // android.app.Activity
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Requests 44 (scan) and 45 (image pick) share pendingCallback; a result that arrives with
        // no pending callback is ignored.
        if (requestCode == 44 || requestCode == 45) {
            ChannelResult callback = this.pendingCallback;
            if (callback != null) {
                // Cleared first, so a new scan or pick is accepted once this one has been
                // answered.
                this.pendingCallback = null;
                if (resultCode == RESULT_OK && intent != null) {
                    if (requestCode == 44) {
                        try {
                            // Scanned text is normalized the same way as activateGuest input; a
                            // null payload becomes an empty string, and a parse or normalize
                            // failure gives invalid_activation.
                            String contents = ScanResultParser.parse(resultCode, intent).contents;
                            callback.success(ActivationCodec.normalize(contents == null ? "" : contents));
                            return;
                        } catch (Exception unused) {
                            callback.error("invalid_activation", "invalid_activation", null);
                            return;
                        }
                    }
                    Uri data = intent.getData();
                    if (data == null) {
                        callback.error("activation_qr_missing", "activation_qr_missing", null);
                        return;
                    } else {
                        // The chosen image URI goes to a BoundTask with a 30-second limit and an
                        // InboxTask failure handler carrying activation_failed.
                        BoundTask task = new BoundTask(0, this, data);
                        InboxTask onFailure = new InboxTask(this, callback, "activation_failed");
                        this.timeoutScheduler.submit(30000L, task, onFailure);
                        return;
                    }
                }
                // A cancelled or failed capture, or an OK result without an intent: the scanner's
                // MISSING_CAMERA_PERMISSION extra turns it into activation_camera, otherwise
                // success(null) reports that no code was captured.
                if (intent != null && intent.getBooleanExtra("MISSING_CAMERA_PERMISSION", false)) {
                    callback.error("activation_camera", "activation_camera", null);
                    return;
                } else {
                    callback.success(null);
                    return;
                }
            }
            return;
        }
        // Only request 42, the VPN consent screen, is handled from here; other codes are ignored.
        if (requestCode != 42) {
            return;
        }
        if (resultCode == RESULT_OK) {
            startVpn();
            return;
        }
        // Consent was refused: the pending connect gets permission_required and its slot is freed.
        ChannelResult connect = this.connectCallback;
        if (connect != null) {
            connect.error("permission_required", "permission_required", null);
        }
        this.connectCallback = null;
    }

    @Override // android.app.Activity
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created first; channel calls that read the store throw an uninitialized error while it
        // is null.
        this.store = new SettingsStore(this);
        // The background inbox check: periodic, when a network is up.
        JobScheduler jobs = getSystemService(JobScheduler.class);
        // Scheduled only when no job with this id is pending, so repeated launches keep the
        // existing schedule; 21600000 ms is six hours.
        if (jobs.getPendingJob(62872) == null) {
            jobs.schedule(new JobInfo.Builder(62872, new ComponentName(this, InboxJobService.class))
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY).setPeriodic(21600000L).build());
        }
        // The host's channels: calls come to onMethodCall, the event stream opens on attachListener.
        methodHandler = this;
        // events and sink refer to each other: the sink wraps events, and events.reference is set
        // back to the sink.
        UpdateState events = new UpdateState(new StreamChannel(messenger, codec));
        SingleShotCallback sink = new SingleShotCallback(events);
        events.reference.set(sink);
        // A cold start's intent (auth redirect, OPEN_INBOX) is handled like a later one.
        onNewIntent(getIntent());
        // onNewIntent ran while dataListener was still null, so an OPEN_INBOX intent only set
        // pendingOpenInbox; attachListener now sends it after the connection snapshot.
        attachListener(sink);
    }

    @Override // android.app.Activity
    public final void onDestroy() {
        // Unregisters the VpnState listener added in attachListener, so events stop reaching the
        // destroyed activity.
        VpnState.listeners.remove(this.eventListener);
        this.ioExecutor.shutdown();
        this.diagnosticsExecutor.shutdownNow();
        this.timeoutScheduler.close();
        super.onDestroy();
    }

    @Override // android.app.Activity
    public final void onNewIntent(Intent intent) {
        // getClass() on a null intent throws NullPointerException, so this line acts as a null
        // check.
        intent.getClass();
        super.onNewIntent(intent);
        // setIntent makes getIntent return this latest intent.
        setIntent(intent);
        Uri data = intent.getData();
        if (data != null) {
            handleAuthorizationUri(data);
        }
        // With no event sink yet the request is remembered for attachListener; otherwise it is
        // delivered at once.
        if (Checks.areEqual(intent.getAction(), "com.renrazo.android.OPEN_INBOX")) {
            SingleShotCallback listener = this.dataListener;
            if (listener == null) {
                this.pendingOpenInbox = true;
            } else if (listener != null) {
                listener.deliver(Collections.singletonMap("type", "openInbox"));
            }
        }
    }

    @Override // android.app.Activity
    public final void onPause() {
        // Both the local flag and the shared UpdateUtils.activityVisible go false while paused.
        this.resumed = false;
        UpdateUtils.activityVisible = false;
        super.onPause();
    }

    @Override // android.app.Activity
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        permissions.getClass();
        grantResults.getClass();
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 41 came from connect: VPN consent or a direct start follows whether or not
        // notifications were granted.
        if (requestCode == 41) {
            Intent vpnIntent = VpnService.prepare(this);
            if (vpnIntent == null) {
                startVpn();
            } else {
                startActivityForResult(vpnIntent, 42);
            }
        }
        // Code 43 answers the standalone request with success even when denied, then broadcasts
        // the current notification and battery status so listeners see the outcome.
        if (requestCode == 43) {
            ChannelResult callback = this.notificationCallback;
            if (callback != null) {
                callback.success(null);
            }
            this.notificationCallback = null;
            VpnState.notifyListeners(MapUtils.mapOf(new KeyValue("type", "deviceStatus"), new KeyValue("notificationsEnabled", Boolean.valueOf(getSystemService(NotificationManager.class).areNotificationsEnabled())), new KeyValue("batteryRestricted", Boolean.valueOf(!getSystemService(PowerManager.class).isIgnoringBatteryOptimizations(getPackageName())))));
        }
    }

    @Override // android.app.Activity
    public final void onResume() {
        boolean notificationsEnabled;
        super.onResume();
        this.resumed = true;
        UpdateUtils.activityVisible = true;
        // Returning from the unknown-sources page: if installs are now allowed the install starts,
        // otherwise a check runs with a 10-second limit and a StoreAction failure handler.
        if (this.awaitingInstallPermission) {
            this.awaitingInstallPermission = false;
            if (getPackageManager().canRequestPackageInstalls()) {
                startInstall();
            } else {
                this.timeoutScheduler.submit(10000L, new UpdateActionHandler(this, 7), new StoreAction(5));
            }
        } else if (this.awaitingInstallResume) {
            // Returning from the installer screen launched by resumePendingInstall triggers a
            // follow-up task with a 10-second limit.
            this.awaitingInstallResume = false;
            this.timeoutScheduler.submit(10000L, new UpdateActionHandler(this, 10), new StoreAction(6));
        }
        // Runs on every resume, so a verified pending install whose launch failed is tried again
        // each time the activity comes back.
        resumePendingInstall();
        // batteryRestricted is true when the app is not exempt from battery optimizations.
        Boolean batteryRestricted = Boolean.valueOf(!getSystemService(PowerManager.class).isIgnoringBatteryOptimizations(getPackageName()));
        // Notifications count as enabled when the permission is granted, or when it is not needed
        // below Android 13.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && checkSelfPermission("android.permission.POST_NOTIFICATIONS") != PackageManager.PERMISSION_GRANTED) {
            notificationsEnabled = false;
        } else {
            notificationsEnabled = true;
        }
        VpnState.notifyListeners(MapUtils.mapOf(new KeyValue("type", "deviceStatus"), new KeyValue("batteryRestricted", batteryRestricted), new KeyValue("notificationsEnabled", Boolean.valueOf(notificationsEnabled))));
    }

    /**
     * Requires the activity to be resumed with no install in progress, and otherwise returns
     * silently. Without install permission it records the state permission, sets
     * awaitingInstallPermission and opens this package's unknown-sources page, and onResume
     * continues from there. With permission it sets installInProgress and submits the install task
     * with a 30-second limit and its own failure handler.
     */
    public final void startInstall() {
        if (!this.installInProgress && this.resumed) {
            if (!getPackageManager().canRequestPackageInstalls()) {
                try {
                    UpdateUtils.setUpdateState(this, "permission");
                    this.awaitingInstallPermission = true;
                    startActivity(new Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES", Uri.parse("package:" + getPackageName())));
                    return;
                } catch (Exception e) {
                    // The settings page could not open: the flag is reset and an updateError event
                    // with update_install is sent.
                    this.awaitingInstallPermission = false;
                    VpnState.notifyListeners(MapUtils.mapOf(new KeyValue("type", "updateError"), new KeyValue("code", "update_install")));
                    return;
                }
            }
            this.installInProgress = true;
            this.timeoutScheduler.submit(30000L, new UpdateActionHandler(this, 0), new UpdateActionHandler(this, 1));
        }
    }

    /**
     * Signs out only if the generation check passes; the store update reports through success
     * whether to continue, and only then is the main-thread runnable posted, the update state
     * cleared (errors ignored) and signedOut broadcast.
     */
    public final void signOut(String code, Long token) {
        AtomicLong counter = this.requestCounter;
        // Example: a token of 7 with the counter at 7 moves it to 8 and proceeds; if a newer
        // sign-in already moved it to 8, the compare-and-set fails and nothing happens. A null
        // token always bumps the counter and proceeds.
        if (token != null) {
            // Only the request that still holds the current generation may sign out.
            if (!counter.compareAndSet(token, token + 1L)) {
                return;
            }
        } else {
            counter.incrementAndGet();
        }
        ConfigFlag success = new ConfigFlag();
        SettingsStore store = this.store;
        if (store == null) {
            Checks.throwUninitialized("store");
            throw null;
        }
        store.update(new BoundTask(2, code, success));
        if (success.value) {
            this.mainHandler.post(new ActivityRunnable(this, 1));
            try {
                UpdateUtils.clearUpdate(this);
            } catch (Throwable th) {
            }
            VpnState.notifyListeners(Collections.singletonMap("type", "signedOut"));
        }
    }

    /**
     * Accepts only this app's scheme with no authority, the path /authorize, no fragment, at most
     * 2048 characters and exactly one code and one state parameter; anything else is dropped
     * without a response.
     */
    public final void handleAuthorizationUri(Uri uri) {
        if (Checks.areEqual(uri.getScheme(), "com.renrazo.android") && uri.getAuthority() == null && Checks.areEqual(uri.getPath(), "/authorize") && uri.getFragment() == null && uri.toString().length() <= 2048 && uri.getQueryParameters("code").size() == 1 && uri.getQueryParameters("state").size() == 1) {
            // The generation is read now, on the calling thread, so a sign-in or sign-out before
            // the I/O thread runs the exchange leaves the exchange with a stale value.
            long generation = this.requestCounter.get();
            this.ioExecutor.execute(new PkceTokenExchange(this, uri, generation));
        }
    }

    /**
     * Registers the activity's VpnState listener, then sends the current connection snapshot
     * first, followed by any parked openInbox event.
     */
    public final void attachListener(SingleShotCallback listener) {
        this.dataListener = listener;
        VpnState.listeners.add(this.eventListener);
        LinkedHashMap snapshot = VpnState.snapshot();
        listener.deliver(MapUtils.mapOf(new KeyValue("type", "connection"), new KeyValue("value", snapshot)));
        if (this.pendingOpenInbox) {
            this.pendingOpenInbox = false;
            listener.deliver(Collections.singletonMap("type", "openInbox"));
        }
    }

    /**
     * Does nothing unless the activity is resumed and not destroyed. A pending install whose
     * session and proof fail verification is discarded; a verified one has its installer action
     * launched, after which it is cleared and awaitingInstallResume is set. If the launch fails,
     * the pending install is kept and an updateError event is sent.
     */
    public final void resumePendingInstall() {
        if (this.resumed && !isDestroyed()) {
            Intent intent = null;
            PendingInstall pendingInstall = UpdateUtils.pendingInstall;
            if (pendingInstall != null) {
                if (UpdateUtils.verifyInstallerProof(this, pendingInstall.sessionId, pendingInstall.proof)) {
                    intent = new Intent(pendingInstall.installer);
                } else {
                    UpdateUtils.pendingInstall = null;
                }
            }
            if (intent != null) {
                try {
                    startActivity(intent);
                    UpdateUtils.pendingInstall = null;
                    this.awaitingInstallResume = true;
                } catch (Exception e) {
                    VpnState.notifyListeners(MapUtils.mapOf(new KeyValue("type", "updateError"), new KeyValue("code", "update_install")));
                }
            }
        }
    }

    /**
     * Starts the VPN service in the foreground with the CONNECT action and answers any pending
     * connect; a failure to start is answered with permission_required. connectCallback is cleared
     * either way, including when a permission or consent result reaches this with no call pending.
     */
    public final void startVpn() {
        try {
            startForegroundService(new Intent(this, RenraZoVpnService.class).setAction("com.renrazo.android.CONNECT"));
            ChannelResult callback = this.connectCallback;
            if (callback != null) {
                callback.success(null);
            }
        } catch (Exception e) {
            ChannelResult callback = this.connectCallback;
            if (callback != null) {
                callback.error("permission_required", "permission_required", null);
            }
        }
        this.connectCallback = null;
    }

    public final void stopVpn() {
        // Stopping goes through the service itself, by sending it a DISCONNECT action instead of
        // calling stopService.
        startService(new Intent(this, RenraZoVpnService.class).setAction("com.renrazo.android.DISCONNECT"));
    }
}
