/*
 * Watches orientation sensor callbacks. When the default display rotation differs from the one
 * stored in the shared scanner state, it records the new rotation and schedules a scanner refresh
 * 250 ms later on the scanner view.
 */
package unnamed;

import android.content.Context;
import android.hardware.SensorManager;
import android.view.OrientationEventListener;
import android.view.WindowManager;

import com.journeyapps.barcodescanner.BarcodeView;

/** Posts a delayed refresh of the scanner view whenever the display rotation changes. */
public final class RotationListener extends OrientationEventListener {

    public final ScannerState state;

    public RotationListener(ScannerState state, Context context) {
        super(
                context,
                SensorManager.SENSOR_DELAY_NORMAL
        );
        this.state = state;
    }

    @Override
    public final void onOrientationChanged(int orientation) {
        WindowManager wm = state.windowManager;
        SettingsStore settings = state.settings;
        if (wm == null || settings == null) return;
        int newRotation = wm.getDefaultDisplay().getRotation();
        // Comparing with the stored rotation means callbacks at an unchanged rotation post
        // nothing, and a real change posts exactly one refresh.
        if (newRotation != state.rotation) {
            state.rotation = newRotation;
            ((BarcodeView) settings.view).postDelayed(new ScannerRefresh(1, settings), 250L);
        }
    }

}
