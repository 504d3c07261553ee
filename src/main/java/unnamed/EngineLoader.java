/*
 * Base for loading Flutter's native library and assets, with a shared instance in a static field.
 * initialized and settings record the result of loading.
 */
package unnamed;

import android.content.Context;

/** Loads the Flutter native library and assets (Flutter FlutterLoader); instance is the shared one. */
public abstract class EngineLoader {
    public static EngineLoader instance;
    public boolean initialized;
    /**
     * Carries the bundle path found during loading.
     */
    public Settings settings;

    public abstract void startInitialization(Context context);

    public abstract void ensureInitialized(Context context, String[] args);

    /** Where the loader found the app's Dart bundle. */
    public abstract static class Settings {
        public String bundlePath;
    }
}
