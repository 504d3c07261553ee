/*
 * Holds the invoker used to call navigation methods on the Dart side.
 */
package unnamed;

/** The engine's navigation channel. */
public abstract class NavigationChannel {
    public MethodInvoker channel;
}
