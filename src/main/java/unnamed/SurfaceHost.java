/*
 * Holds the view and the renderer whose first drawn frame makes the view visible.
 */
package unnamed;

import android.view.View;

import io.flutter.embedding.engine.renderer.FlutterRenderer;

/** A view that shows once its renderer draws the first frame. */
public abstract class SurfaceHost {
    public View view;
    public FlutterRenderer renderer;
}
