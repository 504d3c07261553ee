/*
 * Keeps the chosen Provider, through which listeners are added and removed.
 */
package unnamed;

/** Tracks window layouts through one backend (androidx.window WindowInfoTrackerImpl). */
public final class LayoutTracker {
    public final Provider provider;

    public LayoutTracker(Provider provider) {
        this.provider = provider;
    }
}
