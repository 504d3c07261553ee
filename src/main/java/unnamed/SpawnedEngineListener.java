/*
 * A listener one engine registers so that its spawner stops tracking it.
 */
package unnamed;

/** Drops a destroyed engine from its spawner's list (Flutter FlutterEngineGroup's listener). */
public final class SpawnedEngineListener implements Releasable {
    public final EngineSpawner spawner;
    public final Session session;

    public SpawnedEngineListener(EngineSpawner spawner, Session session) {
        this.spawner = spawner;
        this.session = session;
    }

    @Override
    public void flush() {
        // Called when the engine is destroyed; a session that is not in the list is simply not
        // found.
        spawner.engines.remove(session);
    }

    @Override
    public void release() {
    }
}
