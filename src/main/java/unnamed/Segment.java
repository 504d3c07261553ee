/*
 * The abstract unit of a linked list of channel cells.
 */
package unnamed;

/** A segment of a channel's cells (kotlinx ConcurrentLinkedList Segment). */
public abstract class Segment {
    /**
     * The segment's position in the list; segments are ordered by id.
     */
    public long id;

    // Drops the link to the previous segment once receivers have passed it.
    public abstract void release();

    // Marks the cell at index as cancelled.
    public abstract void onCancellation(int index, Throwable cause);
}
