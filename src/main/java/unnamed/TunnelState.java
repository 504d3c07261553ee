package unnamed;

/** since is -1 when unset; lastReportedToken is the last generation reported as connected. */
public final class TunnelState {
    public long since;
    public long lastReportedToken;
}
