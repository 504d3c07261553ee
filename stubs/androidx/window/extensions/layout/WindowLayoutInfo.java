// Compile-only stand-in for androidx.window.extensions.layout.WindowLayoutInfo (device-provided,
// not on Maven Central). Members used only.
package androidx.window.extensions.layout;

import java.util.List;

public abstract class WindowLayoutInfo {
    public abstract List<DisplayFeature> getDisplayFeatures();
}
