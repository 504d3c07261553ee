/*
 * Queues tasks to run on the camera's worker thread.
 */
package unnamed;

/** The camera's worker thread (zxing-android-embedded CameraInstance). */
public interface EngineThread {
    void enqueue(Runnable task);
}
