// Compile-only stand-in for androidx.window.extensions.layout.FoldingFeature (device-provided,
// not on Maven Central). Members used only.
package androidx.window.extensions.layout;

public abstract class FoldingFeature implements DisplayFeature {
    public static final int TYPE_FOLD = 1;
    public static final int TYPE_HINGE = 2;

    public abstract int getType();
}
