package unnamed;

import android.view.View;
import android.view.Window;
import android.view.WindowInsetsController;

/**
 * Sets light bar appearance through both the legacy decor-view flags and the
 * WindowInsetsController, so the two agree.
 */
public final class WindowAppearanceController extends SingletonLists {
    public final WindowInsetsController insetsController;
    public final Window window;

    public WindowAppearanceController(Window window) {
        super();
        // Window.getInsetsController requires API 30.
        this.insetsController = window.getInsetsController();
        this.window = window;
    }

    @Override // unnamed.SingletonLists
    public final void setLightNavigationBar(boolean z) {
        Window window = this.window;
        WindowInsetsController windowInsetsController = this.insetsController;
        if (z) {
            View decorView = window.getDecorView();
            // 16 is SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR. Masking with -17 clears only that bit and
            // keeps the other flags.
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | 16);
            InsetsAppearance.setLightNavigationBars(windowInsetsController);
            return;
        }
        View decorView2 = window.getDecorView();
        decorView2.setSystemUiVisibility(decorView2.getSystemUiVisibility() & (-17));
        InsetsAppearance.clearLightNavigationBars(windowInsetsController);
    }

    @Override // unnamed.SingletonLists
    public final void setLightStatusBar(boolean z) {
        Window window = this.window;
        WindowInsetsController windowInsetsController = this.insetsController;
        if (z) {
            View decorView = window.getDecorView();
            // 8192 is SYSTEM_UI_FLAG_LIGHT_STATUS_BAR. Masking with -8193 clears just that bit.
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | 8192);
            InsetsAppearance.setLightStatusBars(windowInsetsController);
            return;
        }
        View decorView2 = window.getDecorView();
        decorView2.setSystemUiVisibility(decorView2.getSystemUiVisibility() & (-8193));
        InsetsAppearance.clearLightStatusBars(windowInsetsController);
    }
}
