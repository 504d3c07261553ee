/*
 * A single static int shared by all users and read when a layout tracker is created.
 */
package unnamed;

/** A configuration value read when a layout tracker is created. */
public abstract class ConfigHolder {
    public static int VALUE;
}
