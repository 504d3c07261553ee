/*
 * Receives events as an integer type paired with a value, and can be closed.
 */
package unnamed;

public interface EventSink {
    void onEvent(int type, Object value);

    void close();
}
