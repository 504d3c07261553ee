/*
 * Camera manager operations: switching the torch and requesting a preview frame delivered to a
 * callback.
 */
package unnamed;

import com.journeyapps.barcodescanner.camera.PreviewCallback;

/** The camera manager of an EngineState (zxing-android-embedded CameraManager). */
public interface EngineHelper {
    void setState(boolean torchOn);

    void requestPreviewFrame(PreviewCallback callback);
}
