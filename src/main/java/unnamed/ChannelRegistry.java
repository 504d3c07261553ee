/*
 * Keeps channels in a SparseArray under int ids; closer is bound to that array and removes the
 * entry for an id.
 */
package unnamed;

import android.util.SparseArray;

/** An engine's open platform channels by id; close disposes one and removes its key. */
public final class ChannelRegistry {
    public final SparseArray channels = new SparseArray();
    public final ViewCloser closer = channels::remove;
}
