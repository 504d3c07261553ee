/*
 * Binds an activity to its layout callback; activity and callback are fixed, while lastLayout
 * stays null until something assigns it.
 */
package unnamed;

import android.app.Activity;

public final class WindowLayoutCallbackWrapper {
	public final Activity activity;
	public final LayoutCallback callback;
	public InitialState lastLayout;

	/**
	 * executor is accepted but not stored; lastLayout starts null.
	 */
	public WindowLayoutCallbackWrapper(Activity window, java.util.concurrent.Executor executor, LayoutCallback onLayout) {
		activity = window;
        callback = onLayout;
    }

}
