/*
 * A decorator hook for the window-info tracker.
 */
package unnamed;

/** Wraps a window-info tracker (androidx.window WindowInfoTrackerDecorator); DEFAULT adds nothing. */
public interface Scheduler {
    Scheduler DEFAULT = new Scheduler() {
    };
}
