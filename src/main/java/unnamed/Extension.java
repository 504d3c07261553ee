/*
 * Reaches the device's sidecar window extension by reflection and reads the window's display
 * features, keeping only those FoldFeatureFilter accepts. The constructor looks up the provider
 * once and stores null if it cannot be loaded. isAvailable and displayFeatures then depend on
 * finding getWindowLayoutInfo on that object.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.IBinder;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The device's sidecar window extension, reached by reflection (androidx.window SidecarCompat). */
public final class Extension {
    public final Object sidecar;

    public Extension(Context context) {
        Object impl;
        try {
            impl = Class.forName("androidx.window.sidecar.SidecarProvider").getMethod("getSidecarImpl", Context.class)
                    .invoke(null, context.getApplicationContext());
        } catch (ReflectiveOperationException | LinkageError e) {
            impl = null;
        }
        this.sidecar = impl;
    }

    public boolean isAvailable() {
        return layoutMethod() != null;
    }

    /** The fold and hinge features of the activity's window; none if they cannot be read. */
    public List displayFeatures(Activity activity) {
        try {
            // The window token from the activity's layout attributes selects the window whose
            // layout is read.
            Object info = layoutMethod().invoke(sidecar, activity.getWindow().getAttributes().token);
            ArrayList features = new ArrayList();
            for (Object feature : (List) info.getClass().getField("displayFeatures").get(info)) {
                if ((Boolean) FoldFeatureFilter.INSTANCE.transform(feature)) features.add(feature);
            }
            return features;
        } catch (ReflectiveOperationException | RuntimeException e) {
            // With no sidecar, layoutMethod returns null and the invoke throws
            // NullPointerException. That, and any reflection failure or bad cast, ends here as an
            // empty list.
            return Collections.emptyList();
        }
    }

    private Method layoutMethod() {
        try {
            return sidecar == null ? null : sidecar.getClass().getMethod("getWindowLayoutInfo", IBinder.class);
        } catch (NoSuchMethodException e) {
            return null;
        }
    }
}
