/*
 * Singleton Transformer that maps each sidecar display feature to a boxed Boolean through accepts;
 * the arity 1 given to Lambda matches its one argument.
 */
package unnamed;

import androidx.window.sidecar.SidecarDisplayFeature;

import kotlin.jvm.internal.Lambda;

public final class FoldFeatureFilter extends Lambda implements Transformer {
    public static final FoldFeatureFilter INSTANCE = new FoldFeatureFilter(1);

    public FoldFeatureFilter(int arity) {
        super(arity);
    }

    // Accepts only fold and hinge display features.
    public final Boolean accepts(SidecarDisplayFeature sidecarDisplayFeature) {
        if (sidecarDisplayFeature.getType() != SidecarDisplayFeature.TYPE_FOLD && sidecarDisplayFeature.getType() != SidecarDisplayFeature.TYPE_HINGE) {
            return Boolean.FALSE;
        }
        return Boolean.TRUE;
    }

    @Override
    public final Object transform(Object feature) {
        // The argument is cast, so anything other than a SidecarDisplayFeature throws
        // ClassCastException.
        return accepts((SidecarDisplayFeature) feature);
    }
}
