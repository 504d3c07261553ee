/*
 * A plain holder whose three fields callers read and write directly.
 */
package unnamed;

import android.app.Activity;

/** An activity and whether its Flutter UI is active and visible. */
public abstract class ActivityTracker {
    public Activity activity;
    public boolean active;
    public boolean visible;
}
