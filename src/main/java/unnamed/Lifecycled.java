/*
 * Gives access to a controller and reports whether it is ready.
 */
package unnamed;

public interface Lifecycled {

    Controller getController();

    boolean isReady();

}
