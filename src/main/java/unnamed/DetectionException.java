/*
 * getInstance always returns one preallocated exception, so throwing it allocates nothing new.
 */
package unnamed;

/** Nothing was found; one shared instance, as zxing's NotFoundException. */
public final class DetectionException extends ReaderException {
    public static final DetectionException INSTANCE = new DetectionException();

    public static DetectionException getInstance() {
        return INSTANCE;
    }
}
