/*
 * The owner is untyped, so callers cast it as needed.
 */
package unnamed;

/** Holds what an engine is attached to; cleared when the engine is released. */
public abstract class OwnerHolder {
    public Object owner;
}
