/*
 * A mutable int priority, the only field of this key part.
 */
package unnamed;

/** The priority part of a KeyTriple. */
public abstract class Priority {
    public int value;
}
