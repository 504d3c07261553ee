// Compile-only stand-in for androidx.window.extensions.layout.WindowLayoutComponent, which the
// device provides (uses-library androidx.window.extensions); not on Maven Central. Members used only.
package androidx.window.extensions.layout;

import android.app.Activity;
import android.content.Context;

import androidx.window.extensions.core.util.function.Consumer;

public interface WindowLayoutComponent {
    void addWindowLayoutInfoListener(Activity activity, java.util.function.Consumer<WindowLayoutInfo> consumer);

    void removeWindowLayoutInfoListener(java.util.function.Consumer<WindowLayoutInfo> consumer);

    void addWindowLayoutInfoListener(Context context, Consumer<WindowLayoutInfo> consumer);

    void removeWindowLayoutInfoListener(Consumer<WindowLayoutInfo> consumer);
}
