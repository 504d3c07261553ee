/*
 * Immutable count paired with a boolean flag; withFlag and withoutFlag build one with the flag
 * fixed to true or false.
 */
package unnamed;

public final class FlagValue {
    public final boolean flagged;
    public final int count;

    public FlagValue(int count, boolean flagged) {
        this.flagged = flagged;
        this.count = count;
    }
    public static FlagValue withoutFlag(int count) {
        return new FlagValue(count, false);
    }
    public static FlagValue withFlag(int count) {
        return new FlagValue(count, true);
    }
}
