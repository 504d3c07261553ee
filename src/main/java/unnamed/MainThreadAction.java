/*
 * Runs on the main thread. It first passes the event to dataListener if one is attached, then
 * reacts to two event types by scheduling or resuming the update install.
 */
package unnamed;

import com.renrazo.android.MainActivity;

import java.util.Map;

/** Delivers a VpnState event to the attached event sink on the main thread and drives the update install. */
public final class MainThreadAction implements Runnable {
    public final int mode;
    public final MainActivity activity;
    public final Map event;

    public MainThreadAction(int mode, MainActivity activity, Map event) {
        this.mode = mode;
        this.activity = activity;
        this.event = event;
    }

    @Override // java.lang.Runnable
    public final void run() {
        MainActivity activity = this.activity;
        SingleShotCallback listener = activity.dataListener;
        if (listener != null) {
            listener.deliver(event);
        }
        Object type = event.get("type");
        // An updateChanged event starts install handling only if an update was requested and the
        // activity is resumed; otherwise it is just delivered.
        if ("updateChanged".equals(type) && activity.updateRequested && activity.resumed) {
            // Both handlers go to the scheduler with a 30000 ms timeout.
            activity.timeoutScheduler.submit(30000L, new UpdateActionHandler(activity, 8), new UpdateActionHandler(activity, 9));
        } else if ("updateInstaller".equals(type)) {
            activity.resumePendingInstall();
        }
    }
}
