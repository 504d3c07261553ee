// Stand-in for io.flutter.embedding.engine.plugins.lifecycle.HiddenLifecycleReference (Flutter
// embedding, not on Maven Central): holds an activity's lifecycle for plugins.
package io.flutter.embedding.engine.plugins.lifecycle;

public final class HiddenLifecycleReference {
    public final Object lifecycle;

    public HiddenLifecycleReference(Object lifecycle) {
        this.lifecycle = lifecycle;
    }
}
