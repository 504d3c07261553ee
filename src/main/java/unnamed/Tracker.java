package unnamed;

/** Names the window-info tracker, whose class loader finds the window extensions. */
public interface Tracker {
}
