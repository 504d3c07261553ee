/*
 * Holds one engine's pieces: the host context, the JNI bridge, its channel and stream registries,
 * and the set of listeners told about its lifecycle. The boolean flags are fixed when the engine
 * is built. navigation, executor and holder start as null and are assigned after construction.
 */
package unnamed;

import android.content.Context;

import io.flutter.embedding.engine.FlutterJNI;

import java.util.HashSet;

/**
 * A Flutter engine as EngineSpawner and SessionCleanup use it (Flutter FlutterEngine). navigation,
 * executor and holder come from the native engine, which this build does not have.
 */
public final class Session {
    public static final long SPAWN_ID = 0L;
    public final Context host;
    public final FlutterJNI jni;
    public final ChannelRegistry channels;
    /**
     * Each engine gets its own registry of open streams.
     */
    public final StreamRegistry streams = new StreamRegistry();
    /**
     * Holds Releasable listeners such as SpawnedEngineListener; as a set, it keeps a listener only
     * once.
     */
    public final HashSet releasables = new HashSet();
    /**
     * Set when the engine is built and never changed.
     */
    public final boolean registerPlugins;
    public final boolean waitForRestoration;
    public NavigationChannel navigation;
    public EntrypointRunner executor;
    public OwnerHolder holder;

    public Session(Context host, FlutterJNI jni, ChannelRegistry channels, boolean registerPlugins, boolean waitForRestoration) {
        this.host = host;
        this.jni = jni;
        this.channels = channels;
        this.registerPlugins = registerPlugins;
        this.waitForRestoration = waitForRestoration;
    }
}
