/*
 * Base for flow sources that read from a BufferedChannel and can be cancelled with a cause.
 */
package unnamed;

import java.util.concurrent.CancellationException;

/** A flow backed by a channel (kotlinx ReceiveChannel as a flow source). */
public abstract class ChannelSource {
    public BufferedChannel channel;

    public abstract void cancel(CancellationException cause);
}
