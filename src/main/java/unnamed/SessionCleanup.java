/*
 * Tears down a session in this order: release each registered releasable, close every channel,
 * close every stream, and clear the holder's owner. flush does nothing.
 */
package unnamed;

import android.util.SparseArray;

import java.util.HashSet;

public final class SessionCleanup implements Releasable {

    public final Session session;

    public SessionCleanup(Session session) {
        this.session = session;
    }

    @Override
    public void flush() {
    }

    @Override
    public void release() {
        final Session currentSession = session;
        for (final Releasable releasable : (HashSet<Releasable>) currentSession.releasables) {
            releasable.release();
        }

        final ChannelRegistry channels = currentSession.channels;
        final SparseArray channelArray = channels.channels;
        while (true) {
            // The loop closes whichever key is at index 0 each time, so it only ends if close
            // removes that key from the array.
            if (channelArray.size() <= 0) {
                break;
            }
            channels.closer.close(channelArray.keyAt(0));
        }

        final StreamRegistry streams = currentSession.streams;
        final SparseArray streamArray = streams.streams;
        while (true) {
            if (streamArray.size() <= 0) {
                break;
            }
            streams.closer.close(streamArray.keyAt(0));
        }

        // The owner is cleared only after all channels and streams are closed.
        currentSession.holder.owner = null;
    }

}
