/*
 * New states come from two places. The public constructor applies default bits to the first four
 * fields, and copy keeps the selection while rewriting the report fields.
 */
package unnamed;

import android.net.Network;

import java.util.Map;

/**
 * An immutable snapshot of the service's network selection. The masks are Kotlin default bits:
 * 1 owner, 2 underlay, 4 accepted, 8 hint, 16 epoch, 32 stage, 64 failure.
 */
public final class NetworkState {
    public final Object owner;
    public final Network selectedUnderlay;
    public final long selectionEpoch;
    public final Map lastFailure;
    public final Boolean underlayReportAccepted;
    public final String hintStatus;
    public final String stage;

    // A set bit takes the default; accepted, hint and stage always take it here.
    public NetworkState(Object owner, Network network, long epoch, Map failure, int mask) {
        // Bits 4, 8 and 32 are not read here, so accepted starts null, hint starts not_requested
        // and stage starts idle. E.g. mask 65 gives a null owner and null failure, while the
        // network and epoch are kept.
        this((mask & 1) != 0 ? null : owner, (mask & 2) != 0 ? null : network, (mask & 16) != 0 ? 0L : epoch,
                (mask & 64) != 0 ? null : failure, null, "not_requested", "idle");
    }

    private NetworkState(Object owner, Network network, long epoch, Map failure, Boolean accepted, String hint, String stage) {
        this.owner = owner;
        this.selectedUnderlay = network;
        this.selectionEpoch = epoch;
        this.lastFailure = failure;
        this.underlayReportAccepted = accepted;
        this.hintStatus = hint;
        this.stage = stage;
    }

    // A set bit keeps the old value.
    public static NetworkState copy(NetworkState s, Boolean accepted, String hint, String stage, Map failure, int mask) {
        // Owner, underlay and epoch are always carried over, and bits 1, 2 and 16 are ignored.
        // E.g. mask 36 keeps the old accepted and stage values while taking the new hint and
        // failure.
        return new NetworkState(s.owner, s.selectedUnderlay, s.selectionEpoch, (mask & 64) != 0 ? s.lastFailure : failure,
                (mask & 4) != 0 ? s.underlayReportAccepted : accepted, (mask & 8) != 0 ? s.hintStatus : hint,
                (mask & 32) != 0 ? s.stage : stage);
    }
}
