/*
 * One method, emit, taking each value as a plain Object.
 */
package unnamed;

/** Receives the values of a flow (kotlinx FlowCollector). */
public interface ValueCollector {
    void emit(Object value);
}
