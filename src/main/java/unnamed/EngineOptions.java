/*
 * Holds the settings for creating an engine; the Object fields take whatever value the caller
 * passes.
 */
package unnamed;

/** Options for creating an engine (Flutter FlutterEngineGroup.Options). */
public abstract class EngineOptions {
    public Object host;
    public Object entrypointArgs;
    public boolean registerPlugins;
    public boolean waitForRestoration;
    public Object initialRoute;
    public Object entrypoint;
}
