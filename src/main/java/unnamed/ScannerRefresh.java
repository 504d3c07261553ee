/*
 * A posted task that restarts the scanner camera.
 */
package unnamed;

import com.journeyapps.barcodescanner.BarcodeView;

/** After a display rotation, restarts the scanner view's camera if its preview is running. */
public final class ScannerRefresh implements Runnable {
    public final SettingsStore settings;

    // The callers pass mode 1 only.
    public ScannerRefresh(int mode, SettingsStore settings) {
        this.settings = settings;
    }

    @Override
    public final void run() {
        // settings.view must hold a BarcodeView, or the cast throws.
        BarcodeView view = (BarcodeView) settings.view;
        // When the preview is not running, nothing is done, so a stopped scanner is not started
        // here.
        if (view.isPreviewActive()) {
            // Pausing and then resuming reopens the camera, so the preview picks up the new
            // rotation.
            view.pause();
            view.resume();
        }
    }
}
