/*
 * Keeps the timer's flags, its Handler and the pending timeout task as public mutable fields.
 */
package unnamed;

import android.os.Handler;

/** Closes the capture screen after five idle minutes while armed (on battery) and running. */
public final class InactivityTimer {
    public boolean armed;
    public boolean running;
    public Handler handler;
    public CaptureTimeoutTask timeoutTask;
}
