/*
 * Wraps the feature list as given; the empty list sent for non-activity contexts reports no
 * features.
 */
package unnamed;

import java.util.List;

/** A window layout: its fold and hinge features (androidx.window WindowLayoutInfo). */
public final class InitialState {
    public final List displayFeatures;

    public InitialState(List displayFeatures) {
        this.displayFeatures = displayFeatures;
    }
}
