/*
 * One-method handle whose dispose undoes a registration.
 */
package unnamed;

/** Releases a registration. */
public interface DisposableHandle {
    void dispose();
}
