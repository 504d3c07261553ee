/*
 * One link in a chain of suspended frames.
 */
package unnamed;

/** A frame of a suspended call chain (kotlin CoroutineStackFrame). */
public interface StackFrame {
    StackFrame callerFrame();
}
