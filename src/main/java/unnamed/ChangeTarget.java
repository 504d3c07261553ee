/*
 * Base for targets that are told when content changes; callback holds the registered callback.
 */
package unnamed;

/** Told about content changes while it has a callback. */
public abstract class ChangeTarget {
    public Object callback;

    public abstract void notifyChanged();
}
