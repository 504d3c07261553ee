/*
 * Obtains the window layout component by reflection through ApiVersion.extensions and checks it
 * before returning it. The loader and helper fields feed that check.
 */
package unnamed;

import android.app.Activity;

import androidx.window.extensions.layout.WindowLayoutComponent;

/** Fetches the device's WindowLayoutComponent, or null if it is missing or lacks the methods used. */
public final class ExtensionsFactory {
    public final ClassLoader loader;
    public final ClassLoaderHelper helper;

    public ExtensionsFactory(ClassLoader loader, ClassLoaderHelper helper) {
        this.loader = loader;
        this.helper = helper;
    }

    public Object getComponent() {
        try {
            Object extensions = ApiVersion.extensions(loader);
            Object component = extensions.getClass().getMethod("getWindowLayoutComponent").invoke(extensions);
            if (!(component instanceof WindowLayoutComponent)) return null;
            Class consumer = helper.consumerClass();
            // These lookups only check that the listener methods exist, and their Method results
            // are discarded. A NoSuchMethodException from either one reaches the catch and yields
            // null.
            component.getClass().getMethod("addWindowLayoutInfoListener", Activity.class, consumer);
            component.getClass().getMethod("removeWindowLayoutInfoListener", consumer);
            return component;
        } catch (ReflectiveOperationException | LinkageError | RuntimeException e) {
            // Any reflective, linkage or runtime failure is reported as null instead of being
            // thrown.
            return null;
        }
    }
}
