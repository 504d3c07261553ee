/*
 * Bundles the decode step's dependencies: preview callback, engine state, the handler that
 * receives results, the crop rectangle and the decoder.
 */
package unnamed;

import android.graphics.Rect;
import android.os.Handler;

import com.journeyapps.barcodescanner.camera.PreviewCallback;

/** What the decode handler works with: camera, result handler, crop rect and decoder. */
public final class DecodeWorker {
    public PreviewCallback previewCallback;
    public EngineState engineState;
    public Handler resultHandler;
    public Rect cropRect;
    public Decoder decoder;
}
