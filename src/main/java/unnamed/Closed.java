/*
 * Holds the Throwable that closed a Pool. Two instances are equal when their causes are equal, and
 * hashing follows the cause.
 */
package unnamed;

public final class Closed extends Pool {
    public final Throwable cause;

    public Closed(Throwable cause) {
        this.cause = cause;
    }

    public final boolean equals(Object obj) {
        return (obj instanceof Closed) && this.cause.equals(((Closed) obj).cause);
    }

    public final int hashCode() {
        return this.cause.hashCode();
    }

    public final String toString() {
        return "Closed(" + this.cause + ')';
    }
}
