/*
 * One callback taking an int id and returning nothing.
 */
package unnamed;

/** Disposes the entry with the given id and removes its key. */
public interface ViewCloser {
    void close(int id);
}
