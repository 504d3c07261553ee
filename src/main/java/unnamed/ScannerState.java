/*
 * The mutable fields that are shared while the rotation is watched.
 */
package unnamed;

import android.view.WindowManager;

/** What RotationListener reads: the window manager, the scanner view's holder and the last rotation. */
public final class ScannerState {
    public WindowManager windowManager;
    public SettingsStore settings;
    /**
     * The last rotation seen, compared with the current one to detect a change.
     */
    public int rotation;
}
