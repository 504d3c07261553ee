/*
 * Callback told that a waiter left a cell, given its segment and cell index.
 */
package unnamed;

/** Told that the cell at index of segment was cancelled. */
public interface CancelHandler {
    void onCancellation(Segment segment, int index);
}
