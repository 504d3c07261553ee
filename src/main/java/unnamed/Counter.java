/*
 * Mutable int box into which the inbox merge writes its count of new messages.
 */
package unnamed;

/** The count of new inbox messages written by the inbox merge. */
public final class Counter {
    public int value;
}
