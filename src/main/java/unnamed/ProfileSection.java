/*
 * Holds one profile section before it is written: its kind, its raw bytes, and whether those bytes
 * are to be compressed.
 */
package unnamed;

/** One section of a profile file being written (androidx.profileinstaller WritableFileSection). */
public final class ProfileSection {
    /**
     * A section kind as SectionKinds describes it.
     */
    public final int type;
    public final byte[] contents;
    /**
     * When true, the contents are meant to go through ProfileIo.compress before writing.
     */
    public final boolean needsCompression;

    public ProfileSection(int type, byte[] contents, boolean needsCompression) {
        this.type = type;
        this.contents = contents;
        this.needsCompression = needsCompression;
    }
}
