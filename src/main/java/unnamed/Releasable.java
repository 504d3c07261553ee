/*
 * Callbacks for the two points in an engine's life that engine listeners react to.
 */
package unnamed;

/** Told when an engine is destroyed (flush) or about to restart (release). */
public interface Releasable {
    void flush();

    void release();
}
