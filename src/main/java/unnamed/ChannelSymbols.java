/*
 * Shared sentinel objects that mark the outcome of a channel cell or receive and are compared by
 * identity, together with the number of cells per segment.
 */
package unnamed;

/** The channel's marker values and segment size (kotlinx BufferedChannel symbols). */
public abstract class ChannelSymbols {
    public static final long SEGMENT_SIZE = 32;
    public static final NamedMarker EMPTY = new NamedMarker("NO_RECEIVE_RESULT", 3);
    public static final NamedMarker CLOSED = new NamedMarker("CLOSED", 3);
    public static final NamedMarker SUCCESS = new NamedMarker("SUCCESS", 3);
    public static final NamedMarker RETRY = new NamedMarker("RETRY", 3);
    public static final NamedMarker SUSPEND = new NamedMarker("SUSPEND", 3);
}
