/*
 * An immutable record of three references and an int.
 */
package unnamed;

/** A three-slot entry with a flags word; UpdateUtils holds one (EMPTY_ENTRY) and nothing reads it. */
public final class StateEntry {
    public final Object first;
    public final Object second;
    public final Object third;
    /**
     * Kept exactly as it was passed to the constructor.
     */
    public final int flags;

    public StateEntry(Object first, Object second, Object third, int flags) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.flags = flags;
    }
}
