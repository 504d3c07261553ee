/*
 * Mutable boolean box, so one task's write can be read by another task that holds the same box.
 */
package unnamed;

/** A boolean set by one task and read by another. */
public final class ConfigFlag {
    public boolean value;
}
