package unnamed;

import android.app.Activity;

public final class ScannerContext {
	public final Activity activity;
	public final LayoutCallback callback;
	public InitialState presenter;

	/**
	 * windowState is accepted but not stored; presenter starts null.
	 */
	public ScannerContext(Activity window, java.util.concurrent.Executor windowState, LayoutCallback onLayout) {
		activity = window;
        callback = onLayout;
    }

}
