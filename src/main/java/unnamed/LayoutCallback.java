/*
 * Takes each layout as a plain Object, as the adapters deliver them.
 */
package unnamed;

/** Receives window layouts (InitialState values). */
public interface LayoutCallback {
    void accept(Object layout);
}
