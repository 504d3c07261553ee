// Compile-only stand-in for androidx.window.sidecar.SidecarDisplayFeature (device-provided
// sidecar library, not on Maven Central). Members used only.
package androidx.window.sidecar;

public abstract class SidecarDisplayFeature {
    public static final int TYPE_FOLD = 1;
    public static final int TYPE_HINGE = 2;

    public abstract int getType();
}
