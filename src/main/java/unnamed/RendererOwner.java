/*
 * Contract for an object that holds a FlutterRenderer, can clear it, and is told when it is
 * attached or detached.
 */
package unnamed;

import io.flutter.embedding.engine.renderer.FlutterRenderer;

public interface RendererOwner {
    void setRenderer(FlutterRenderer renderer);

    void clearRenderer();

    void onAttach();

    void onDetach();

    FlutterRenderer getAttachedRenderer();
}
