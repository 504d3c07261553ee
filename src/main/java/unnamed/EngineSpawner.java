/*
 * Creates Flutter engine sessions that share one loaded runtime. The constructor makes sure
 * EngineLoader is initialized. createEngine builds the first Session directly and every later one
 * by spawning from that first Session through FlutterJNI. Each new Session is kept in engines and
 * gets a SpawnedEngineListener among its releasables.
 */
package unnamed;

import io.flutter.embedding.engine.FlutterJNI;

import java.util.ArrayList;
import java.util.List;

public final class EngineSpawner {
    /**
     * Index 0 is the source for every spawn, so the order of this list matters.
     */
    public final ArrayList engines = new ArrayList<>();

    public EngineSpawner(android.content.Context host, String[] args) {
        EngineLoader loader = EngineLoader.instance;
        if (!loader.initialized) {
            loader.startInitialization(host.getApplicationContext());
            loader.ensureInitialized(host.getApplicationContext(), args);
        }
    }

    public Session createEngine(EngineOptions spec) {
        android.content.Context host = (android.content.Context)spec.host;
        List entrypointArgs = (List)spec.entrypointArgs;
        ChannelRegistry channels = new ChannelRegistry();
        boolean registerPlugins = spec.registerPlugins;
        boolean waitForRestoration = spec.waitForRestoration;
        String initialRoute = (String)spec.initialRoute;
        DartEntry entrypoint = (DartEntry)spec.entrypoint;
        Session engine;
        // With no entrypoint given, the default is the function "main" in the loader's bundle
        // path, which requires the loader to be initialized.
        if (entrypoint == null) {
            EngineLoader loader = EngineLoader.instance;
            if (!loader.initialized) {
                throw new AssertionError("DartEntrypoints can only be created once a FlutterEngine is created.");
            }

            entrypoint = new DartEntry(loader.settings.bundlePath, "main");
        }

        ArrayList engines = this.engines;
        if (engines.size() == 0) {
            engine = new Session(host, null, channels, registerPlugins, waitForRestoration);
            // The first engine receives the initial route through its navigation channel before
            // its entrypoint runs; spawned engines get the route as a spawn argument instead.
            if (initialRoute != null) {
                engine.navigation.channel.invokeMethod("setInitialRoute", initialRoute, null);
            }

            engine.executor.executeEntrypoint(entrypoint, entrypointArgs);
        } else {
            Session firstEngine = (Session)engines.get(0);
            // If the first engine's JNI is not attached, the spawn is reported through
            // Errors.checkFailed and yields null, and nothing is added to engines.
            if (!firstEngine.jni.isAttached()) {
                Errors.checkFailed("Spawn can only be called on a fully constructed FlutterEngine");
                return null;
            }

            FlutterJNI flutterJNI = firstEngine.jni.spawn(entrypoint.functionName, entrypoint.libraryUri, initialRoute, entrypointArgs, Session.SPAWN_ID);
            engine = new Session(host, flutterJNI, channels, registerPlugins, waitForRestoration);
        }

        engines.add(engine);
        SpawnedEngineListener listener = new SpawnedEngineListener(this, engine);
        engine.releasables.add(listener);
        return engine;
    }
}
