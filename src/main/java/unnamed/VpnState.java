/*
 * Holds one process-wide connection state as a map and pushes each change to the registered
 * listeners. updateState replaces the map as a whole and tracks when the current connection
 * started.
 */
package unnamed;

import android.os.SystemClock;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArraySet;

public final class VpnState {

    public static final VpnState instance = new VpnState();

    /**
     * Replaced as a whole rather than edited, so readers always get a complete map. It starts as
     * disconnected with 0 elapsed.
     */
    public static volatile Map stateMap;
    public static volatile boolean alwaysOn;

    public static long connectedSince;
    public static final CopyOnWriteArraySet<Transformer> listeners = new CopyOnWriteArraySet<>();

    static {
        stateMap = MapUtils.mapOf(new KeyValue[] {
                new KeyValue("state", "disconnected"),
                new KeyValue("elapsed", 0L)
        });
    }

    public static LinkedHashMap snapshot() {
        final Map state = stateMap;
        // elapsed is recomputed on every read in whole seconds; a connection started 90500 ms ago
        // reports 90.
        final Map elapsed = Collections.singletonMap("elapsed", connectedSince > 0L ? (SystemClock.elapsedRealtime() - connectedSince) / 1000L : 0L);
        final LinkedHashMap map = new LinkedHashMap(state);
        map.putAll(elapsed);
        return map;
    }

    public static void notifyListeners(Map payload) {
        for (final Transformer listener : listeners) {
            listener.transform(payload);
        }
    }

    public static void setState(String state, String error) {
        instance.updateState(state, error, null, null);
    }

    public final synchronized void updateState(String state, String error, Long latency, Long firstRequestMs) {
        // The start time is set only on a move into connected, so repeated connected updates keep
        // the first start time. State must be non-null.
        if (state.equals("connected") && !Checks.areEqual(stateMap.get("state"), "connected")) {
            connectedSince = SystemClock.elapsedRealtime();
        }

        // Any other state, such as connecting, keeps the existing start time.
        if (state.equals("disconnected") || state.equals("blocked")) {
            connectedSince = 0L;
        }

        final Map map = MapUtils.mapOf(new KeyValue[] {
                new KeyValue("state", state),
                new KeyValue("error", error),
                new KeyValue("latency", latency),
                new KeyValue("firstRequestMs", firstRequestMs),
                new KeyValue("alwaysOn", Boolean.valueOf(alwaysOn)),
                new KeyValue("connectedSince", Long.valueOf(connectedSince)),
                new KeyValue("elapsed", Long.valueOf(connectedSince > 0L ? (SystemClock.elapsedRealtime() - connectedSince) / 1000L : 0L))
        });
        stateMap = map;
        final Map payload = MapUtils.mapOf(new KeyValue[] {
                new KeyValue("type", "connection"),
                new KeyValue("value", stateMap)
        });

        // Runs under this object's lock, so listeners get updates one at a time, in order.
        notifyListeners(payload);
    }

}
