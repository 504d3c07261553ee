// Stand-in for io.flutter.embedding.engine.renderer.FlutterRenderer (Flutter embedding, not on
// Maven Central): only the members this app uses.
package io.flutter.embedding.engine.renderer;

import io.flutter.embedding.engine.FlutterJNI;

public abstract class FlutterRenderer {
    public FlutterJNI flutterJNI;
    public boolean isDisplayingFlutterUi;
}
