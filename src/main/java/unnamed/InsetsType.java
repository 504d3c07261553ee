/*
 * Translates a compat bit set into the platform's inset type mask one bit at a time, ORing in the
 * matching platform type for each set bit.
 */
package unnamed;

import android.view.WindowInsets;

/** Maps the compat inset type bits to WindowInsets.Type (androidx WindowInsetsCompat.TypeImpl30). */
public abstract class InsetsType {
    public static int toPlatformType(int types) {
        int result = 0;
        // Walks the eight bits from 1 to 128, so any higher bits in types are ignored. For
        // example, types 9 (1|8) yields statusBars() | ime().
        for (int bit = 1; bit <= 128; bit <<= 1) {
            if ((types & bit) == 0) continue;
            switch (bit) {
                case 1: result |= WindowInsets.Type.statusBars(); break;
                case 2: result |= WindowInsets.Type.navigationBars(); break;
                case 4: result |= WindowInsets.Type.captionBar(); break;
                case 8: result |= WindowInsets.Type.ime(); break;
                case 16: result |= WindowInsets.Type.systemGestures(); break;
                case 32: result |= WindowInsets.Type.mandatorySystemGestures(); break;
                case 64: result |= WindowInsets.Type.tappableElement(); break;
                case 128: result |= WindowInsets.Type.displayCutout(); break;
            }
        }
        return result;
    }
}
