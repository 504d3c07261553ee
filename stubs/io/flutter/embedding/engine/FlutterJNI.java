// Stand-in for io.flutter.embedding.engine.FlutterJNI (Flutter embedding, not on Maven Central):
// only the members this app calls. It needs libflutter.so, which this build does not have.
package io.flutter.embedding.engine;

import java.util.List;

import unnamed.Toggleable;

public abstract class FlutterJNI {
    public abstract boolean isAttached();

    public abstract FlutterJNI spawn(String entrypointFunctionName, String pathToEntrypointFunction, String initialRoute, List entrypointArgs, long engineId);

    public abstract void removeIsDisplayingFlutterUiListener(Toggleable listener);
}
