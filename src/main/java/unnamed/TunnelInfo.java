package unnamed;

/** A tunnel probe's times in ms: label the response time, detail the whole first request. */
public final class TunnelInfo {
    public final Long label;
    public final Long detail;

    public TunnelInfo(Long label, Long detail) {
        this.label = label;
        this.detail = detail;
    }
}
