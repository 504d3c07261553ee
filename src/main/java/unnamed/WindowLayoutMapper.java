/*
 * Filters the extension's display features down to folds and hinges with some extent and wraps
 * them, in their original order, in an InitialState.
 */
package unnamed;

import android.content.Context;
import android.graphics.Rect;

import androidx.window.extensions.layout.FoldingFeature;
import androidx.window.extensions.layout.WindowLayoutInfo;

import java.util.ArrayList;

/** Translates the device's layout into an InitialState of its valid folds and hinges. */
public abstract class WindowLayoutMapper {
    public static InitialState map(Context context, WindowLayoutInfo info) {
        ArrayList features = new ArrayList();
        for (Object feature : info.getDisplayFeatures()) {
            if (!(feature instanceof FoldingFeature)) continue;
            FoldingFeature fold = (FoldingFeature) feature;
            int type = fold.getType();
            Rect bounds = fold.getBounds();
            // Other feature types and empty bounds are dropped.
            if ((type == FoldingFeature.TYPE_FOLD || type == FoldingFeature.TYPE_HINGE)
                    && (bounds.width() != 0 || bounds.height() != 0)) {
                // A zero-width hinge that is 2000 tall still passes, because only both sides being
                // zero counts as empty.
                features.add(fold);
            }
        }
        // With no qualifying feature the InitialState gets an empty list, never null.
        return new InitialState(features);
    }
}
