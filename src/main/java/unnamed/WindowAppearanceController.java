/*
 * Switches the light status and navigation bar appearance of a Window through two paths at once.
 * One is the decor view's system UI visibility flags; the other is the WindowInsetsController
 * captured at construction and passed to InsetsAppearance helpers. Each setter ORs its flag in
 * when light is true and masks it out otherwise, leaving other bits unchanged.
 */
package unnamed;

import android.view.View;
import android.view.Window;
import android.view.WindowInsetsController;

public final class WindowAppearanceController extends SingletonLists {
    public final WindowInsetsController insetsController;
    public final Window window;

    public WindowAppearanceController(Window window) {
        super();
        // Window.getInsetsController exists from API 30, so this constructor needs that level; the
        // controller is read once and reused by both setters.
        this.insetsController = window.getInsetsController();
        this.window = window;
    }

    @Override
    public final void setLightNavigationBar(boolean light) {
        Window window = this.window;
        WindowInsetsController windowInsetsController = this.insetsController;
        if (light) {
            View decorView = window.getDecorView();
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
            InsetsAppearance.setLightNavigationBars(windowInsetsController);
            return;
        }
        View decorView = window.getDecorView();
        // & ~flag clears only that bit; e.g. visibility 0x10 | 0x2000 with the navigation flag
        // 0x10 becomes 0x2000.
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        InsetsAppearance.clearLightNavigationBars(windowInsetsController);
    }

    @Override
    public final void setLightStatusBar(boolean light) {
        Window window = this.window;
        WindowInsetsController windowInsetsController = this.insetsController;
        if (light) {
            View decorView = window.getDecorView();
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            InsetsAppearance.setLightStatusBars(windowInsetsController);
            return;
        }
        View decorView = window.getDecorView();
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        InsetsAppearance.clearLightStatusBars(windowInsetsController);
    }
}
