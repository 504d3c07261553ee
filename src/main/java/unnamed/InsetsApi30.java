/*
 * Platform-backed insets that answer visibility by converting the type to the platform constant
 * and asking the held WindowInsets; applying them to a view does nothing.
 */
package unnamed;

import android.view.View;
import android.view.WindowInsets;

public final class InsetsApi30 extends InsetsImplBase {
    public static final int RESERVED;

    static {
        RESERVED = 0;
        WindowInsetsWrapper.wrap(WindowInsets.CONSUMED);
    }

    public InsetsApi30(WindowInsetsWrapper windowInsetsWrapper, WindowInsets windowInsets) {
        super(windowInsetsWrapper, windowInsets);
    }

    @Override
    public final void applyToView(View view) {
    }

    @Override
    public boolean isTypeVisible(int type) {
        return platformInsets.isVisible(InsetsType.toPlatformType(type));
    }
}
