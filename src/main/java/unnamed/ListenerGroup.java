/*
 * Keeps an enabled flag and an untyped set of listeners.
 */
package unnamed;

import java.util.HashSet;

/** A set of Toggleables switched together. */
public abstract class ListenerGroup {
    public boolean enabled;
    public HashSet listeners;
}
