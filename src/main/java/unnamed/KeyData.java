/*
 * Holds only a mutable id for the pressed key.
 */
package unnamed;

/** A pressed key as the embedder tracks it. */
public abstract class KeyData {
    public long id;
}
