/*
 * Immutable pair of boxed durations; either may be null, since the constructor accepts nulls.
 */
package unnamed;

/** A tunnel probe's times in ms: latency the response time, firstRequestMs the whole first request. */
public final class TunnelInfo {
    public final Long latency;
    public final Long firstRequestMs;

    public TunnelInfo(Long latency, Long firstRequestMs) {
        this.latency = latency;
        this.firstRequestMs = firstRequestMs;
    }
}
