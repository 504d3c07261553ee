/*
 * Groups one dex file's identity with its class and method data. Names, checksum and method sizes
 * are fixed, while typeIdCount, classSetSize and classes stay writable.
 */
package unnamed;

import java.util.TreeMap;

/** One dex file's entry in an ART baseline profile (androidx.profileinstaller DexProfileData). */
public final class ProfileData {
    public final String apkName;
    public final String dexName;
    public final long dexChecksum;
    /**
     * The constructor does not set this, so it starts at 0.
     */
    public long typeIdCount;
    public int classSetSize;
    public final int hotMethodRegionSize;
    public final int numMethodIds;
    public int[] classes;
    /**
     * A TreeMap keeps the entries sorted, so iteration runs in ascending key order.
     */
    public final TreeMap<Integer, Integer> methods;

    public ProfileData(String apkName, String dexName, long dexChecksum, int classSetSize, int hotMethodRegionSize,
            int numMethodIds, int[] classes, TreeMap<Integer, Integer> methods) {
        this.apkName = apkName;
        this.dexName = dexName;
        this.dexChecksum = dexChecksum;
        this.classSetSize = classSetSize;
        this.hotMethodRegionSize = hotMethodRegionSize;
        this.numMethodIds = numMethodIds;
        this.classes = classes;
        this.methods = methods;
    }
}
