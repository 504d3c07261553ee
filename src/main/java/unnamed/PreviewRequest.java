/*
 * One class serves both hops, told apart by mode, so the same state and callback travel from the
 * first run to the second.
 */
package unnamed;

import com.journeyapps.barcodescanner.camera.PreviewCallback;

/**
 * A preview-frame request, as CameraInstance.requestPreview: mode 0 (on the main handler) queues
 * mode 1 on the camera thread while the camera is open; mode 1 asks the camera for the next frame.
 */
public final class PreviewRequest implements Runnable {
    public final EngineState state;
    public final PreviewCallback callback;
    public final int mode;

    public PreviewRequest(EngineState state, PreviewCallback callback, int mode) {
        this.state = state;
        this.callback = callback;
        this.mode = mode;
    }

    @Override
    public final void run() {
        if (mode != 0) {
            state.cameraManager.requestPreviewFrame(callback);
        } else if (state.isReady) {
            // Hands off a mode 1 copy, so the camera call runs on the dispatcher's thread instead
            // of the caller's.
            state.dispatcher.enqueue(new PreviewRequest(state, callback, 1));
        }
    }
}
