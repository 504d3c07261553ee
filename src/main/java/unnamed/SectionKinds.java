/*
 * Maps a section kind to the value stored in the file.
 */
package unnamed;

/** Profile section kinds: 1 dex files, 2 extra descriptors, 3 classes, 4 methods; the file stores kind - 1. */
public final class SectionKinds {
    private SectionKinds() {
    }

    /**
     * For example, methods (kind 4) are stored as 3, and dex files (kind 1) are stored as 0.
     */
    public static int toValue(int kind) {
        return kind - 1;
    }
}
