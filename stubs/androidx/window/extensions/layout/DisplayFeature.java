// Compile-only stand-in for androidx.window.extensions.layout.DisplayFeature (device-provided,
// not on Maven Central). Members used only.
package androidx.window.extensions.layout;

import android.graphics.Rect;

public interface DisplayFeature {
    Rect getBounds();
}
