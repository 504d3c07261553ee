/*
 * Holds a job's outcome in one field: either the success value or a Failure carrying the
 * exception.
 */
package unnamed;

/** The outcome of a job: a value, or a Failure. */
public final class Result {
    public final Object value;

    public Result(Object value) {
        this.value = value;
    }

    /**
     * Gives the Failure's exception, or null for any other value, including a null success value.
     */
    public static Throwable exceptionOrNull(Object value) {
        return value instanceof Failure ? ((Failure) value).exception : null;
    }
}
