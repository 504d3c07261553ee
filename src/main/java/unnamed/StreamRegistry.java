/*
 * Tracks an engine's open streams by integer id.
 */
package unnamed;

import android.util.SparseArray;

/** An engine's open streams by id; close disposes one and removes its key. */
public final class StreamRegistry {
    public final SparseArray streams = new SparseArray();
    /**
     * Removes the given id from streams; removing an id that is not there does nothing.
     */
    public final ViewCloser closer = streams::remove;
}
