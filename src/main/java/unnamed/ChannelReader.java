/*
 * Suspending receive step that takes a value and the continuation frame to resume.
 */
package unnamed;

/** The suspending receive that a ResumeState re-enters with itself as the continuation. */
public interface ChannelReader {
    Object receive(Object value, ContinuationFrame continuation);
}
