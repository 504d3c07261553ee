/*
 * Each public helper passes one appearance bit to set, which writes that bit and leaves every
 * other appearance bit as it was.
 */
package unnamed;

import android.view.WindowInsetsController;

/** Sets or clears the light-bar appearance flags of a WindowInsetsController. */
public abstract class InsetsAppearance {
    public static void setLightNavigationBars(WindowInsetsController c) {
        set(c, true, WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS);
    }

    public static void clearLightNavigationBars(WindowInsetsController c) {
        set(c, false, WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS);
    }

    public static void setLightStatusBars(WindowInsetsController c) {
        set(c, true, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
    }

    public static void clearLightStatusBars(WindowInsetsController c) {
        set(c, false, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
    }

    private static void set(WindowInsetsController c, boolean on, int mask) {
        // The mask limits the change to this one flag. The value is the flag to set it or 0 to
        // clear it, e.g. on=false with APPEARANCE_LIGHT_STATUS_BARS passes (0, that flag).
        c.setSystemBarsAppearance(on ? mask : 0, mask);
    }
}
