/*
 * Holds the capture activity; close finishes it, so activity must be set before close is called.
 */
package unnamed;

import android.app.Activity;

/** The capture screen's controller: its activity, and close, which ends the capture. */
public final class CaptureController {
    public Activity activity;

    public final void close() {
        activity.finish();
    }
}
