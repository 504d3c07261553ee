/*
 * Two mutable longs with no constructor or synchronization of their own.
 */
package unnamed;

/** since is -1 when unset; lastReportedGeneration is the last generation reported as connected. */
public final class TunnelState {
    public long since;
    public long lastReportedGeneration;
}
