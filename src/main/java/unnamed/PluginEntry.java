/*
 * The map is raw and mutable, and may be null until assigned.
 */
package unnamed;

import java.util.HashMap;

/** A plugin's pending activity-result callbacks, keyed by request code. */
public abstract class PluginEntry {
    public HashMap resultCallbacks;
}
