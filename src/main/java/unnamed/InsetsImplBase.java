/*
 * Keeps the platform WindowInsets for subclasses, which implement applying them to a view and
 * checking whether a type is visible. The wrapper argument is not stored here.
 */
package unnamed;

import android.view.View;
import android.view.WindowInsets;

/** Base of the per-API WindowInsets implementations of a WindowInsetsWrapper. */
public abstract class InsetsImplBase {
    public final WindowInsets platformInsets;

    public InsetsImplBase(WindowInsetsWrapper wrapper, WindowInsets platformInsets) {
        this.platformInsets = platformInsets;
    }

    public abstract void applyToView(View view);

    public abstract boolean isTypeVisible(int type);
}
