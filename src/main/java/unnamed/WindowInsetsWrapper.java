/*
 * Immutable holder whose public constructor leaves insets null, while wrap stores the given
 * platform insets, null included.
 */
package unnamed;

import android.view.WindowInsets;

/** Platform WindowInsets, or none (androidx WindowInsetsCompat). */
public final class WindowInsetsWrapper {
    public final WindowInsets insets;

    public WindowInsetsWrapper() {
        this(null);
    }

    private WindowInsetsWrapper(WindowInsets insets) {
        this.insets = insets;
    }

    public static WindowInsetsWrapper wrap(WindowInsets insets) {
        return new WindowInsetsWrapper(insets);
    }
}
