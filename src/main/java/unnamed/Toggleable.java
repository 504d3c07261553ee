/*
 * Callbacks with no arguments or result, for display starting and stopping.
 */
package unnamed;

/** Told when the Flutter UI starts and stops being displayed (Flutter FlutterUiDisplayListener). */
public interface Toggleable {
    void enable();

    void disable();
}
