/*
 * Resolves classes through the given loader. consumerClass loads java.util.function.Consumer by
 * name and throws ClassNotFoundException if that loader cannot find it.
 */
package unnamed;

/** Loads platform classes for the window extensions through one class loader. */
public final class ClassLoaderHelper {
    public final ClassLoader loader;

    public ClassLoaderHelper(ClassLoader loader) {
        this.loader = loader;
    }

    public Class consumerClass() throws ClassNotFoundException {
        return loader.loadClass("java.util.function.Consumer");
    }
}
