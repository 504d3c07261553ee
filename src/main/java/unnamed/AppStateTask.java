/*
 * Runs one of six operations against the activity's settings store, network state and VPN state,
 * chosen by kind when invoke is called: returning the stored account, refreshing it from the
 * server, logging out, wiping stored data and a keystore entry, building a filtered network
 * diagnostics report, or building the app state map. Every branch reads the activity's store or
 * system services at call time, so the store must be set before invoke runs. Any throwable from a
 * branch, checked or not, leaves invoke unchanged through sneakyThrow, so callers see the original
 * exception type.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Build;
import android.os.PowerManager;

import com.renrazo.android.MainActivity;

import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.json.JSONObject;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.collections.SetsKt;
import kotlin.jvm.functions.Function0;

public final class AppStateTask implements Function0 {
    /**
     * Selects the branch in invoke: 0 to 4 pick the named cases, and any other value, negative
     * ones included, runs the default app state branch.
     */
    public final int kind;
    /**
     * Supplies the settings store, the request counter, signOut and the system services that each
     * branch uses.
     */
    public final MainActivity activity;

    public AppStateTask(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        try {
            // Each case returns its own result type: a converted account, null, or a Map for the
            // report and state branches.
            switch (this.kind) {
                case 0: {
                    SettingsStore settingsStore = this.activity.store;
                    // When store is still null, Checks.throwUninitialized is called, and the
                    // following throw null raises a NullPointerException if that call returns, so
                    // the branch never goes on with a null store.
                    if (settingsStore == null) {
                        Checks.throwUninitialized("store");
                        throw null;
                    }
                    JSONObject settings = settingsStore.read();
                    String token = settings.optString("token");
                    // A missing token gives an empty string from optString, so blank and absent
                    // tokens both end here as a 401 ApiException.
                    if (StringUtils.isBlank(token)) {
                        throw new ApiException("authentication_required", 401);
                    }
                    // getString throws a JSONException when account is absent, and sneakyThrow
                    // passes it on to the caller unchanged.
                    String account = settings.getString("account");
                    return MainActivity.jsonToJava(new JSONObject(account));
                }
                case 1: {
                    MainActivity mainActivity = this.activity;
                    SettingsStore settingsStore = mainActivity.store;
                    if (settingsStore == null) {
                        Checks.throwUninitialized("store");
                        throw null;
                    }
                    // getString, not optString, so a missing token fails here before any request
                    // is made.
                    String token = settingsStore.read().getString("token");
                    // The counter is read before the request, so the value handed to update or
                    // signOut is the one from the start of this call, not one changed while the
                    // request ran.
                    long generation = mainActivity.requestCounter.get();
                    try {
                        JSONObject account = ApiClient.request("/mobile/v1/account/", token, null, null, null, 28);
                        SettingsStore settingsStore1 = mainActivity.store;
                        if (settingsStore1 == null) {
                            Checks.throwUninitialized("store");
                            throw null;
                        }
                        // The stored account is updated before the JSON is converted and returned,
                        // so the caller's result matches what was just written.
                        settingsStore1.update(new AccountListener(token, mainActivity, generation, account));
                        return MainActivity.jsonToJava(account);
                    } catch (ApiException e) {
                        // Only a 401 signs out, using the token and generation from this call; any
                        // other ApiException is rethrown without touching local state.
                        if (e.code == 401) {
                            mainActivity.signOut(token, Long.valueOf(generation));
                        }
                        throw e;
                    }
                }
                case 2: {
                    MainActivity mainActivity2 = this.activity;
                    SettingsStore settingsStore2 = mainActivity2.store;
                    if (settingsStore2 == null) {
                        Checks.throwUninitialized("store");
                        throw null;
                    }
                    // The token is read before signOut runs, so the logout request below can still
                    // send it whatever signOut changes in the store.
                    String token = settingsStore2.read().optString("token");
                    mainActivity2.signOut(null, null);
                    // A blank or absent token skips the server call, and the branch only signs out
                    // locally.
                    if (!StringUtils.isBlank(token)) {
                        try {
                            // Local sign-out has already happened, so a failed logout request is
                            // dropped and the branch still returns null.
                            ApiClient.request("/mobile/v1/logout/", token, new JSONObject(), null, null, 24);
                        } catch (Exception unused) {
                        }
                    }
                    return null;
                }
                case 3: {
                    MainActivity mainActivity3 = this.activity;
                    // signOut runs before the preferences are cleared, so it still sees the stored
                    // values.
                    mainActivity3.signOut(null, null);
                    SettingsStore settingsStore3 = mainActivity3.store;
                    if (settingsStore3 == null) {
                        Checks.throwUninitialized("store");
                        throw null;
                    }
                    // Holding SettingsStore.LOCK keeps other holders of that lock out while the
                    // preferences are cleared and the key entry is deleted.
                    synchronized (SettingsStore.LOCK) {
                        // commit writes at once and returns false on failure, which becomes an
                        // IllegalStateException before the keystore is touched.
                        if (!((SharedPreferences) settingsStore3.prefs).edit().clear().commit()) {
                            throw new IllegalStateException("Check failed.");
                        }
                        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
                        keyStore.load(null);
                        // deleteEntry is applied to the alias as given, so a missing entry does
                        // not stop the branch from returning null.
                        keyStore.deleteEntry("renrazo.private.v1");
                    }
                    return null;
                }
                // Builds a raw report from system calls and stored state, then rebuilds it key by
                // key, keeping only values of the expected type, range or allowed set.
                case 4: {
                    Context context = this.activity;
                    NetworkStateMonitor monitor = NetworkStateMonitor.INSTANCE;
                    EmptyList emptyList = EmptyList.INSTANCE;
                    ConnectivityManager manager = context.getSystemService(ConnectivityManager.class);
                    Object activeNetwork;
                    try {
                        // Each system call is wrapped in a Failure on any throwable, so a single
                        // failing call leaves its field null, empty or "unknown" rather than
                        // ending the report.
                        activeNetwork = manager.getActiveNetwork();
                    } catch (Throwable th) {
                        activeNetwork = new Failure(th);
                    }
                    Network network = (Network) (activeNetwork instanceof Failure ? null : activeNetwork);
                    Object networkList;
                    try {
                        Network[] allNetworks = manager.getAllNetworks();
                        networkList = kotlin.collections.ArraysKt.toList(allNetworks);
                    } catch (Throwable th2) {
                        networkList = new Failure(th2);
                    }
                    // On failure networks becomes an empty list, so selected_visible turns false
                    // and the networks field is empty.
                    List networks = (List) (networkList instanceof Failure ? emptyList : networkList);
                    NetworkState state;
                    // The state is read under the monitor's lock, so all fields taken from it
                    // below come from one snapshot.
                    synchronized (monitor) {
                        state = NetworkStateMonitor.state;
                    }
                    Network selectedUnderlay = state.selectedUnderlay;
                    LinkedHashMap vpnSnapshot = VpnState.snapshot();

                    // Raw diagnostics, filtered against the allowed schema below
                    KeyValue rawAppVersion = new KeyValue("app_version", "0.2.0");
                    KeyValue rawAppBuild = new KeyValue("app_build", 11);
                    KeyValue rawAndroidApi = new KeyValue("android_api", Integer.valueOf(Build.VERSION.SDK_INT));
                    KeyValue rawConnectionState = new KeyValue("connection_state", vpnSnapshot.get("state"));
                    KeyValue rawResponseMs = new KeyValue("response_ms", vpnSnapshot.get("latency"));
                    KeyValue rawFirstRequestMs = new KeyValue("first_request_ms", vpnSnapshot.get("firstRequestMs"));
                    KeyValue rawConnectedSeconds = new KeyValue("connected_seconds", vpnSnapshot.get("elapsed"));
                    KeyValue rawUnderlayReportAccepted = new KeyValue("underlay_report_accepted", state.underlayReportAccepted);
                    KeyValue rawHintStatus = new KeyValue("hint_status", state.hintStatus);
                    KeyValue rawSelectionEpoch = new KeyValue("selection_epoch", state.selectionEpoch);
                    KeyValue rawConnectionPhase = new KeyValue("connection_phase", state.stage);
                    KeyValue rawLastFailure = new KeyValue("last_failure", state.lastFailure);
                    KeyValue rawOwnServicePresent = new KeyValue("own_service_present", Boolean.valueOf(state.owner != null));
                    // Null when no underlay is selected; otherwise true only if getAllNetworks
                    // still lists it.
                    KeyValue rawSelectedVisible = new KeyValue("selected_visible", selectedUnderlay != null ? Boolean.valueOf(networks.contains(selectedUnderlay)) : null);
                    Object metered;
                    try {
                        metered = manager.isActiveNetworkMetered();
                    } catch (Throwable th3) {
                        metered = new Failure(th3);
                    }
                    KeyValue rawActiveMetered = new KeyValue("active_metered", metered instanceof Failure ? null : metered);
                    Object backgroundData;
                    try {
                        // Each of the three known restrict-background constants maps to its name;
                        // any other value becomes "unknown", and a thrown call also gives
                        // "unknown".
                        int restrictBackgroundStatus = manager.getRestrictBackgroundStatus();
                        if (restrictBackgroundStatus == ConnectivityManager.RESTRICT_BACKGROUND_STATUS_DISABLED) {
                            backgroundData = "disabled";
                        } else if (restrictBackgroundStatus == ConnectivityManager.RESTRICT_BACKGROUND_STATUS_WHITELISTED) {
                            backgroundData = "whitelisted";
                        } else if (restrictBackgroundStatus == ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED) {
                            backgroundData = "enabled";
                        } else {
                            backgroundData = "unknown";
                        }
                    } catch (Throwable th4) {
                        backgroundData = new Failure(th4);
                    }
                    KeyValue rawBackgroundData = new KeyValue("background_data", backgroundData instanceof Failure ? "unknown" : backgroundData);
                    KeyValue rawActive = new KeyValue("active", NetworkStateMonitor.describeNetwork(manager, network));
                    KeyValue rawSelectedUnderlay = new KeyValue("selected_underlay", NetworkStateMonitor.describeNetwork(manager, selectedUnderlay));
                    Object legacy;
                    try {
                        legacy = NetworkStateMonitor.describeNetworkInfo(manager.getActiveNetworkInfo());
                    } catch (Throwable th5) {
                        legacy = new Failure(th5);
                    }
                    KeyValue rawLegacyDefault = new KeyValue("legacy_default", legacy instanceof Failure ? null : legacy);
                    // At most 12 networks are described: with 20 networks only the first 12 are
                    // kept.
                    Iterable iterableT = kotlin.collections.CollectionsKt.take(networks, 12);
                    ArrayList arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(iterableT, 10));
                    for (Network network1 : (Iterable<Network>) iterableT) {
                        arrayList.add(NetworkStateMonitor.describeNetwork(manager, network1));
                    }
                    KeyValue rawNetworks = new KeyValue("networks", arrayList);
                    Map report = MapUtils.mapOf(new KeyValue[]{rawAppVersion, rawAppBuild, rawAndroidApi, rawConnectionState, rawResponseMs, rawFirstRequestMs, rawConnectedSeconds, rawUnderlayReportAccepted, rawHintStatus, rawSelectionEpoch, rawConnectionPhase, rawLastFailure, rawOwnServicePresent, rawSelectedVisible, rawActiveMetered, rawBackgroundData, rawActive, rawSelectedUnderlay, rawLegacyDefault, rawNetworks});

                    Set transports = SetsKt.setOf(new String[]{"vpn", "wifi", "cellular", "ethernet", "bluetooth", "other"});
                    // last_failure is only read as a Map; any other value makes map3 null, so the
                    // filtered last_failure is null.
                    Object obj4 = report.get("last_failure");
                    Map map3 = obj4 instanceof Map ? (Map) obj4 : null;
                    Object httpStatus = map3 != null ? map3.get("http_status") : null;
                    // Only an Integer status is kept here; a Long or String status becomes null.
                    Integer status = httpStatus instanceof Integer ? (Integer) httpStatus : null;
                    KeyValue schemaPair = new KeyValue("schema", 1);
                    KeyValue observer = new KeyValue("observer", "renrazo_app_uid");
                    Set phases = AllowedValues.STAGES;
                    KeyValue connectionPhasePair = new KeyValue("connection_phase", NetworkStateMonitor.asKnownString(report.get("connection_phase"), phases));
                    Map failureMap;
                    if (map3 != null) {
                        KeyValue stagePair = new KeyValue("stage", NetworkStateMonitor.asKnownString(map3.get("stage"), phases));
                        KeyValue kindPair = new KeyValue("kind", NetworkStateMonitor.asKnownString(map3.get("kind"), AllowedValues.KINDS));
                        // The status must lie from 100 to 599: 404 is kept, while 99 and 600
                        // become null.
                        if (status != null) {
                            int intValue = status.intValue();
                            if (100 > intValue || intValue >= 600) {
                                status = null;
                            }
                        }
                        failureMap = MapUtils.mapOf(new KeyValue[]{stagePair, kindPair, new KeyValue("http_status", status), new KeyValue("selection_epoch", NetworkStateMonitor.asNonNegativeLong(map3.get("selection_epoch")))});
                    } else {
                        failureMap = null;
                    }
                    KeyValue lastFailurePair = new KeyValue("last_failure", failureMap);
                    Object versionValue = report.get("app_version");
                    String version = versionValue instanceof String ? (String) versionValue : null;
                    // The version must be one to eight digits, then a single digit, then a single
                    // digit: "0.2.0" matches, while "0.10.0" fails on its two-digit middle part
                    // and becomes null.
                    if (version != null) {
                        Pattern pattern = Pattern.compile("[0-9]{1,8}\\.[0-9]\\.[0-9]");
                        if (!pattern.matcher(version).matches()) {
                            version = null;
                        }
                    }
                    KeyValue appVersionPair = new KeyValue("app_version", version);
                    // Numbers go through asNonNegativeLong, so each numeric field ends up in that
                    // helper's form rather than the raw boxed type.
                    KeyValue appBuildPair = new KeyValue("app_build", NetworkStateMonitor.asNonNegativeLong(report.get("app_build")));
                    KeyValue androidApiPair = new KeyValue("android_api", NetworkStateMonitor.asNonNegativeLong(report.get("android_api")));
                    KeyValue connectionStatePair = new KeyValue("connection_state", NetworkStateMonitor.asKnownString(report.get("connection_state"),
                            SetsKt.setOf(new String[]{"connected", "disconnected", "connecting", "reconnecting", "waiting", "blocked"})));
                    KeyValue responseMsPair = new KeyValue("response_ms", NetworkStateMonitor.asNonNegativeLong(report.get("response_ms")));
                    KeyValue firstRequestMsPair = new KeyValue("first_request_ms", NetworkStateMonitor.asNonNegativeLong(report.get("first_request_ms")));
                    KeyValue connectedSecondsPair = new KeyValue("connected_seconds", NetworkStateMonitor.asNonNegativeLong(report.get("connected_seconds")));
                    KeyValue selectionEpochPair = new KeyValue("selection_epoch", NetworkStateMonitor.asNonNegativeLong(report.get("selection_epoch")));
                    Object ownService = report.get("own_service_present");
                    // Booleans are kept only when the raw value is a Boolean; anything else
                    // becomes null.
                    KeyValue ownServicePresentPair = new KeyValue("own_service_present", ownService instanceof Boolean ? (Boolean) ownService : null);
                    Object reportAccepted = report.get("underlay_report_accepted");
                    KeyValue underlayReportAcceptedPair = new KeyValue("underlay_report_accepted", reportAccepted instanceof Boolean ? (Boolean) reportAccepted : null);
                    KeyValue hintStatusPair = new KeyValue("hint_status", NetworkStateMonitor.asKnownString(report.get("hint_status"),
                            SetsKt.setOf(new String[]{"not_requested", "requested", "unavailable"})));
                    Object selectedVisible = report.get("selected_visible");
                    KeyValue selectedVisiblePair = new KeyValue("selected_visible", selectedVisible instanceof Boolean ? (Boolean) selectedVisible : null);
                    Object activeMetered = report.get("active_metered");
                    KeyValue activeMeteredPair = new KeyValue("active_metered", activeMetered instanceof Boolean ? (Boolean) activeMetered : null);
                    KeyValue backgroundDataPair = new KeyValue("background_data", NetworkStateMonitor.asKnownString(report.get("background_data"),
                            SetsKt.setOf(new String[]{"disabled", "enabled", "whitelisted", "unknown"})));
                    // The transport set is passed to each network parse, limiting the transports
                    // these entries can report.
                    KeyValue activePair = new KeyValue("active", NetworkStateMonitor.parseNetworkCapabilities(report.get("active"), transports));
                    KeyValue selectedUnderlayPair = new KeyValue("selected_underlay", NetworkStateMonitor.parseNetworkCapabilities(report.get("selected_underlay"), transports));
                    KeyValue legacyPair = new KeyValue("legacy_default", NetworkStateMonitor.parseNetworkInfo(report.get("legacy_default"), transports));
                    Object obj5 = report.get("networks");
                    // A non-List value makes arrayList2 null, and the field then falls back to the
                    // empty list rather than null.
                    List list2 = obj5 instanceof List ? (List) obj5 : null;
                    ArrayList arrayList2;
                    if (list2 != null) {
                        // The limit of 12 is applied again here, and entries the parser rejects
                        // with null are left out, so the list can be shorter than the raw one.
                        Iterable listB = kotlin.collections.CollectionsKt.take(list2, 12);
                        arrayList2 = new ArrayList();
                        for (Object obj6 : listB) {
                            LinkedHashMap mapSanitizeNetwork = NetworkStateMonitor.parseNetworkCapabilities(obj6, transports);
                            if (mapSanitizeNetwork != null) {
                                arrayList2.add(mapSanitizeNetwork);
                            }
                        }
                    } else {
                        arrayList2 = null;
                    }
                    // networks is an empty list, never null, in the filtered report.
                    Object sanitizedNetworks = arrayList2 == null ? emptyList : arrayList2;
                    KeyValue[] entries = {schemaPair, observer, connectionPhasePair, lastFailurePair, appVersionPair, appBuildPair, androidApiPair, connectionStatePair, responseMsPair, firstRequestMsPair, connectedSecondsPair, selectionEpochPair, ownServicePresentPair, underlayReportAcceptedPair, hintStatusPair, selectedVisiblePair, activeMeteredPair, backgroundDataPair, activePair, selectedUnderlayPair, legacyPair, new KeyValue("networks", sanitizedNetworks)};
                    // Capacity is sized for the 22 entries; a LinkedHashMap keeps them in the
                    // order of the entries array.
                    Map sanitized = new LinkedHashMap(kotlin.collections.MapsKt.mapCapacity(22));
                    for (KeyValue entry : entries) {
                        // Later entries with the same key would overwrite earlier ones, but all 22
                        // keys here are distinct.
                        sanitized.put(entry.key, entry.value);
                    }
                    return sanitized;
                }
                default: {
                    MainActivity mainActivity4 = this.activity;
                    // Falls back to "en" when the device language is not one of the four supported
                    // codes.
                    String derivedLanguage = "en";
                    SettingsStore settingsStore4 = mainActivity4.store;
                    if (settingsStore4 == null) {
                        Checks.throwUninitialized("store");
                        throw null;
                    }
                    JSONObject data = settingsStore4.read();
                    // For a device set to "fa" the language stays "fa"; for "de" it becomes null
                    // and derivedLanguage stays "en".
                    String language = Locale.getDefault().getLanguage();
                    if (!SetsKt.setOf(new String[]{"en", "fa", "zh", "ar"}).contains(language)) {
                        language = null;
                    }
                    if (language != null) {
                        derivedLanguage = language;
                    }
                    // Only a store without a language key gets the derived language written, so an
                    // existing choice is never replaced.
                    if (!data.has("language")) {
                        SettingsStore settingsStore5 = mainActivity4.store;
                        if (settingsStore5 == null) {
                            Checks.throwUninitialized("store");
                            throw null;
                        }
                        settingsStore5.update(new UpdateStateChange(derivedLanguage, 4));
                    }
                    // data was read before that update, so every value below comes from the
                    // earlier snapshot.
                    String token = data.optString("token");
                    KeyValue signedInPair = new KeyValue("signedIn", Boolean.valueOf(!StringUtils.isBlank(token)));
                    String account = data.optString("account");
                    // A blank account string counts as no account, so the account field is null
                    // and no JSON parse is tried.
                    if (StringUtils.isBlank(account)) {
                        account = null;
                    }
                    KeyValue accountPair = new KeyValue("account", account != null ? MainActivity.jsonToJava(new JSONObject(account)) : null);
                    // Theme defaults to "system" when the key is absent.
                    String theme = data.optString("theme", "system");
                    KeyValue themePair = new KeyValue("theme", theme);
                    // On a first run the key is absent from the snapshot, so this falls back to
                    // derivedLanguage, the same value that was just written.
                    String storedLanguage = data.optString("language", derivedLanguage);
                    KeyValue languagePair = new KeyValue("language", storedLanguage);
                    // languageExplicit is false unless the store holds a true language_explicit
                    // value.
                    KeyValue languageExplicitPair = new KeyValue("languageExplicit", Boolean.valueOf(data.optBoolean("language_explicit", false)));
                    LinkedHashMap connection = VpnState.snapshot();
                    KeyValue connectionPair = new KeyValue("connection", connection);
                    // True when the app is not exempt from battery optimizations, so
                    // batteryRestricted is true on a device that still optimizes this app.
                    KeyValue batteryRestrictedPair = new KeyValue("batteryRestricted", Boolean.valueOf(!mainActivity4.getSystemService(PowerManager.class).isIgnoringBatteryOptimizations(mainActivity4.getPackageName())));
                    // Below API 33 there is no notification permission, so this counts as enabled.
                    // From API 33 on, it is enabled only when the permission is granted, which
                    // checkSelfPermission reports as PERMISSION_GRANTED.
                    KeyValue notificationsEnabledPair = new KeyValue("notificationsEnabled", Boolean.valueOf((Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && mainActivity4.checkSelfPermission("android.permission.POST_NOTIFICATIONS") != PackageManager.PERMISSION_GRANTED) ? false : true));
                    // device is the manufacturer and model joined by one space, for example "Acme
                    // X1".
                    StringBuilder sb = new StringBuilder();
                    sb.append(Build.MANUFACTURER);
                    sb.append(' ');
                    sb.append(Build.MODEL);
                    return MapUtils.mapOf(new KeyValue[]{signedInPair, accountPair, themePair, languagePair, languageExplicitPair, connectionPair, batteryRestrictedPair, notificationsEnabledPair, new KeyValue("device", sb.toString())});
                }
            }
        } catch (Throwable thrown) {
            // Every branch shares this handler, so exceptions pass through with their original
            // type instead of being wrapped.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked after erasure, so the original throwable is thrown as it is;
        // the RuntimeException return type only lets callers write throw in front of the call.
        throw (T) thrown;
    }
}
