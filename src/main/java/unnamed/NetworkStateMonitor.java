/*
 * Turns the platform's view of a network into plain maps, and turns such maps back into a checked
 * form. describeNetwork asks ConnectivityManager for capabilities and for legacy NetworkInfo,
 * turns an exception from either call into nulls, and nests describeNetworkInfo's map under
 * "legacy". parseNetworkCapabilities and parseNetworkInfo read maps of that shape and keep only
 * Boolean flags and known strings. One static NetworkState is shared, and the synchronized update
 * methods swap in a copy only when the caller is the state's current owner, compared by reference.
 */
package unnamed;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;

import com.renrazo.android.RenraZoVpnService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Arrays;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.collections.MapsKt;

public final class NetworkStateMonitor {
    public static final NetworkStateMonitor INSTANCE = new NetworkStateMonitor();
    public static NetworkState state = new NetworkState(null, null, 0L, null, 127);

    /**
     * Returns null for a null info. The state name is lower-cased with Locale.ROOT, so CONNECTED
     * becomes "connected" under any default locale.
     */
    public static final Map describeNetworkInfo(NetworkInfo info) {
        int type;
        if (info == null) {
            return null;
        }
        // The type maps TYPE_MOBILE to cellular and also names wifi, bluetooth, ethernet and vpn;
        // every other type constant reads "other".
        return MapUtils.mapOf(
                new KeyValue("connected", info.isConnected()),
                new KeyValue("available", info.isAvailable()),
                new KeyValue("state", info.getState().name().toLowerCase(Locale.ROOT)),
                new KeyValue("type", ((type = info.getType()) == ConnectivityManager.TYPE_MOBILE) ? "cellular" : type != ConnectivityManager.TYPE_WIFI ? (type == ConnectivityManager.TYPE_BLUETOOTH) ? "bluetooth" : type != ConnectivityManager.TYPE_ETHERNET ? type != ConnectivityManager.TYPE_VPN ? "other" : "vpn" : "ethernet" : "wifi")
        );
    }

    /**
     * Returns null for a null network. Otherwise the capability flags come first, followed by the
     * transports, not_suspended, capabilities_available and legacy entries.
     */
    public static final LinkedHashMap describeNetwork(ConnectivityManager connectivityManager, Network network) {
        Object capabilitiesResult;
        if (network == null) {
            return null;
        }
        // A throw from getNetworkCapabilities is kept as a Failure and then read as null. The
        // result then reports capabilities_available false, with null flags and no transports,
        // instead of failing.
        try {
            capabilitiesResult = connectivityManager.getNetworkCapabilities(network);
        } catch (Throwable e) {
            capabilitiesResult = new Failure(e);
        }
        NetworkCapabilities networkCapabilities = (NetworkCapabilities) (capabilitiesResult instanceof Failure ? null : capabilitiesResult);
        // Transport names mapped to their NetworkCapabilities transport ids
        Iterable transportTypes = Arrays.asList(new KeyValue[]{new KeyValue("vpn", NetworkCapabilities.TRANSPORT_VPN), new KeyValue("wifi", NetworkCapabilities.TRANSPORT_WIFI), new KeyValue("cellular", NetworkCapabilities.TRANSPORT_CELLULAR), new KeyValue("ethernet", NetworkCapabilities.TRANSPORT_ETHERNET), new KeyValue("bluetooth", NetworkCapabilities.TRANSPORT_BLUETOOTH)});
        // Keeps the transports the network has, in this list's order. A network with both the wifi
        // and vpn transports yields [vpn, wifi], and unknown capabilities give an empty list.
        ArrayList arrayList = new ArrayList();
        Iterator it = transportTypes.iterator();
        while (it.hasNext()) {
            Object next = it.next();
            KeyValue keyValue = (KeyValue) next;
            if (networkCapabilities != null && networkCapabilities.hasTransport(((Number) keyValue.value).intValue())) {
                arrayList.add(next);
            }
        }
        ArrayList transports = new ArrayList(CollectionsKt.collectionSizeOrDefault(arrayList, 10));
        Iterator it2 = arrayList.iterator();
        while (it2.hasNext()) {
            transports.add((String) ((KeyValue) it2.next()).key);
        }
        // Capability names mapped to their NetworkCapabilities capability ids
        KeyValue[] capabilityTypes = new KeyValue[]{new KeyValue("internet", NetworkCapabilities.NET_CAPABILITY_INTERNET), new KeyValue("validated", NetworkCapabilities.NET_CAPABILITY_VALIDATED), new KeyValue("not_metered", NetworkCapabilities.NET_CAPABILITY_NOT_METERED), new KeyValue("not_restricted", NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED), new KeyValue("captive_portal", NetworkCapabilities.NET_CAPABILITY_CAPTIVE_PORTAL)};
        // Builds a name-to-id map first, then maps each name to its hasCapability result, or to
        // null when capabilities are unknown, keeping insertion order.
        LinkedHashMap linkedHashMap = new LinkedHashMap(MapsKt.mapCapacity(5));
        for (KeyValue keyValue2 : capabilityTypes) {
            linkedHashMap.put(keyValue2.key, keyValue2.value);
        }
        Map linkedHashMap2 = new LinkedHashMap(MapsKt.mapCapacity(linkedHashMap.size()));
        for (Map.Entry entry : (Set<Map.Entry>) linkedHashMap.entrySet()) {
            linkedHashMap2.put(entry.getKey(), networkCapabilities == null ? null : Boolean.valueOf(networkCapabilities.hasCapability(((Number) entry.getValue()).intValue())));
        }
        // The not-suspended capability exists from API 28 on
        Boolean notSuspended = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? networkCapabilities == null ? null : Boolean.valueOf(networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_SUSPENDED)) : null;
        Object legacy;
        // Legacy NetworkInfo is fetched separately, so a throw here nulls only the legacy entry
        // and leaves the capability data intact.
        try {
            legacy = describeNetworkInfo(connectivityManager.getNetworkInfo(network));
        } catch (Throwable e) {
            legacy = new Failure(e);
        }
        Map extras = MapUtils.mapOf(
                new KeyValue("transports", transports),
                new KeyValue("not_suspended", notSuspended),
                new KeyValue("capabilities_available", Boolean.valueOf(networkCapabilities != null)),
                new KeyValue("legacy", legacy instanceof Failure ? null : legacy));
        LinkedHashMap result = new LinkedHashMap(linkedHashMap2);
        result.putAll(extras);
        return result;
    }

    /**
     * A non-String and a string outside the allowed set both become "unknown"; the set need not
     * contain "unknown" itself.
     */
    public static final String asKnownString(Object value, Set<String> set) {
        String string = value instanceof String ? (String) value : null;
        if (string == null) {
            return "unknown";
        }
        return set.contains(string) ? string : "unknown";
    }

    /**
     * Accepts only Integer and Long. An Integer is widened, a negative of either type gives null,
     * and other Number types such as Short or Double also give null. Example: -3 gives null, and 7
     * gives 7L.
     */
    public static final Long asNonNegativeLong(Object obj) {
        if (obj instanceof Integer) {
            long intValue = ((Number) obj).intValue();
            if (intValue >= 0) {
                return Long.valueOf(intValue);
            }
            return null;
        }
        if (!(obj instanceof Long) || ((Number) obj).longValue() < 0) {
            return null;
        }
        return (Long) obj;
    }

    /**
     * Non-Map input gives null. connected and available survive only as Booleans, type is checked
     * against the caller's set, and state is checked against the six fixed names, so "blocked"
     * reads "unknown".
     */
    public static final Map parseNetworkInfo(Object obj, Set<String> set) {
        Map map = obj instanceof Map ? (Map) obj : null;
        if (map == null) {
            return null;
        }
        KeyValue connectedPair = new KeyValue("connected", map.get("connected") instanceof Boolean ? (Boolean) map.get("connected") : null);
        KeyValue availablePair = new KeyValue("available", map.get("available") instanceof Boolean ? (Boolean) map.get("available") : null);
        String type = asKnownString(map.get("type"), set);
        Set states = kotlin.collections.ArraysKt.toSet(new String[]{"connected", "connecting", "disconnected", "disconnecting", "suspended", "unknown"});
        return MapUtils.mapOf(connectedPair, availablePair, new KeyValue("type", type), new KeyValue("state", asKnownString(map.get("state"), states)));
    }

    /**
     * Non-Map input gives null. Each of the seven flags is copied only if it is a Boolean;
     * anything else, or a missing key, reads null.
     */
    public static final LinkedHashMap parseNetworkCapabilities(Object obj, Set<String> set) {
        Map map = obj instanceof Map ? (Map) obj : null;
        if (map == null) {
            return null;
        }
        Iterable keys = Arrays.asList(new String[]{"internet", "validated", "not_metered", "not_restricted", "not_suspended", "captive_portal", "capabilities_available"});
        int capacity = MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(keys, 10));
        LinkedHashMap linkedHashMap = new LinkedHashMap(capacity < 16 ? 16 : capacity);
        Iterator it = keys.iterator();
        while (it.hasNext()) {
            Object next = it.next();
            linkedHashMap.put(next, map.get(next) instanceof Boolean ? (Boolean) map.get(next) : null);
        }
        // A missing or non-List transports value becomes an empty list. A list keeps only the
        // strings in the set, drops repeats in first-seen order and is cut to six. Example: [wifi,
        // 3, wifi, x, vpn] with set {wifi, vpn} gives [wifi, vpn].
        List list = map.get("transports") instanceof List ? (List) map.get("transports") : null;
        if (list != null) {
            ArrayList arrayList = new ArrayList();
            for (Object obj2 : list) {
                if (obj2 instanceof String) {
                    arrayList.add(obj2);
                }
            }
            ArrayList arrayList2 = new ArrayList();
            Iterator it2 = arrayList.iterator();
            while (it2.hasNext()) {
                Object next2 = it2.next();
                if (set.contains((String) next2)) {
                    arrayList2.add(next2);
                }
            }
            // Distinct known transports, at most six
            list = kotlin.collections.CollectionsKt.take(new LinkedHashSet(arrayList2), 6);
        }
        // legacy is parsed with the same set, so its type must be a known transport name or it
        // reads "unknown".
        Map extras = MapUtils.mapOf(
                new KeyValue("transports", list == null ? EmptyList.INSTANCE : list),
                new KeyValue("legacy", parseNetworkInfo(map.get("legacy"), set)));
        // The flags come first, then the transports and legacy entries; the key sets do not
        // overlap, so putAll overwrites nothing.
        LinkedHashMap linkedHashMap2 = new LinkedHashMap(linkedHashMap);
        linkedHashMap2.putAll(extras);
        return linkedHashMap2;
    }

    /**
     * Ignored unless the service is the very object recorded as owner; the check uses ==, so an
     * equal but different instance is ignored too.
     */
    public final synchronized void updateConnected(RenraZoVpnService service, Boolean accepted) {
        if (state.owner == service) {
            state = NetworkState.copy(state, accepted, null, null, null, 123);
        }
    }

    /**
     * Does nothing unless the owner matches and the stage is one of AllowedValues.STAGES. classify
     * splits the error into a kind and an HTTP status, which are stored together with the state's
     * current selectionEpoch.
     */
    public final synchronized void recordFailure(Object owner, String stage, Throwable error) {
        if (state.owner == owner && AllowedValues.STAGES.contains(stage)) {
            KeyValue classification = AllowedValues.classify(error);
            String kind = (String) classification.key;
            state = NetworkState.copy(state, null, null, null, MapUtils.mapOf(new KeyValue("stage", stage), new KeyValue("kind", kind), new KeyValue("http_status", (Integer) classification.value), new KeyValue("selection_epoch", state.selectionEpoch)), 63);
        }
    }

    /**
     * Uses the same owner and stage checks as recordFailure; an unlisted stage is dropped
     * silently.
     */
    public final synchronized void updateStage(Object owner, String stage) {
        if (state.owner == owner && AllowedValues.STAGES.contains(stage)) {
            state = NetworkState.copy(state, null, null, stage, null, 95);
        }
    }

    /**
     * Stores "requested" for true and "unavailable" for false.
     */
    public final synchronized void updateRequested(Object owner, boolean requested) {
        if (state.owner == owner) {
            state = NetworkState.copy(state, null, requested ? "requested" : "unavailable", null, null, 119);
        }
    }
}
