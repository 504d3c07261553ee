/*
 * Mutable holder grouping an engine's thread, session, helpers, listener, three task slots, two
 * Handlers and readiness flags; it has no behavior of its own.
 */
package unnamed;

import android.os.Handler;

public final class EngineState {
    public static final int DEFAULT_MODE = 0;
    public EngineThread dispatcher;
    public EngineSession session;
    public boolean isReady;
    public StreamChannel fileStore;
    public EngineHelper cameraManager;
    public boolean isActive;
    public EngineListener listener;
    public EngineTask primaryTask;
    public EngineTask secondaryTask;
    public EngineTask fallbackTask;
    public Handler mainHandler;
    public Handler workHandler;
}
