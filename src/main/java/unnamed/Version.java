/*
 * Immutable version value whose ordering key is built only on first use.
 */
package unnamed;

import java.math.BigInteger;

/** A major.minor.patch version with an optional suffix; bigInteger orders versions. */
public final class Version {
    public static final Version REQUIRED = new Version(0, 1, 0, "");
    public final int major;
    public final int minor;
    public final int patch;
    public final String description;
    public final LazyValue bigInteger;

    public Version(int major, int minor, int patch, String description) {
        this.major = major;
        this.minor = minor;
        this.patch = patch;
        this.description = description;
        // Packs major, minor and patch into 32-bit fields: 1.2.3 becomes 2^64 + 2*2^32 + 3, so
        // 1.2.3 sorts below 1.3.0 for non-negative parts.
        this.bigInteger = new LazyValue(() -> BigInteger.valueOf(major).shiftLeft(32).or(BigInteger.valueOf(minor))
                .shiftLeft(32).or(BigInteger.valueOf(patch)));
    }
}
