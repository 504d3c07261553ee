/*
 * One call carries the direction, key id and two timestamps of each event.
 */
package unnamed;

/** Sends a synthesized key event to the framework (Flutter KeyEmbedderResponder). */
public interface KeyOwner {
    void dispatchKey(boolean isDown, long keyId, long timestamp, long eventTime);
}
