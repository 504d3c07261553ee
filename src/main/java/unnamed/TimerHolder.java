/*
 * A mutable slot for one InactivityTimer, null until assigned.
 */
package unnamed;

/** The power-state receiver's link to its inactivity timer. */
public final class TimerHolder {
    public InactivityTimer timer;
}
