/*
 * A stateless singleton whose only behaviour is printing as Active.
 */
package unnamed;

/** The state of a continuation not yet resumed or cancelled (kotlinx Active). */
public final class ActiveMarker {
    public static final ActiveMarker INSTANCE = new ActiveMarker();

    @Override
    public String toString() {
        return "Active";
    }
}
