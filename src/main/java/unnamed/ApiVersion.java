/*
 * Looks up the window extensions by reflection so the app still runs on devices without them; a
 * missing class or method, or an unsupported call, gives level 0.
 */
package unnamed;

/** The window extensions' vendor API level, 0 when the device has none. */
public abstract class ApiVersion {
    public static int level() {
        try {
            Object extensions = extensions(ApiVersion.class.getClassLoader());
            return (Integer) extensions.getClass().getMethod("getVendorApiLevel").invoke(extensions);
        } catch (ReflectiveOperationException | NoClassDefFoundError | UnsupportedOperationException e) {
            return 0;
        }
    }

    // WindowExtensionsProvider.getWindowExtensions(), which the device provides.
    public static Object extensions(ClassLoader loader) throws ReflectiveOperationException {
        // getWindowExtensions is static, so invoke takes a null receiver.
        return loader.loadClass("androidx.window.extensions.WindowExtensionsProvider").getMethod("getWindowExtensions").invoke(null);
    }
}
