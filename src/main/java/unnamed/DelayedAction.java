/*
 * Callback that the handler invokes when its delayed message arrives.
 */
package unnamed;

/** Work a handler runs when its delayed message arrives (the autofocus step). */
public interface DelayedAction {
    void perform();
}
