/*
 * Looks the provider up by name, so no sidecar class is linked; a missing class, linkage error or
 * non-String result gives null.
 */
package unnamed;

/** The device sidecar's API version, or null if there is none or it does not parse. */
public abstract class VersionUtils {
    public static Version getVersion() {
        try {
            Object text = Class.forName("androidx.window.sidecar.SidecarProvider").getMethod("getApiVersion").invoke(null);
            return UpdateUtils.parseVersion((String) text);
        } catch (ReflectiveOperationException | LinkageError | RuntimeException e) {
            return null;
        }
    }
}
