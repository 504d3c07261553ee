/*
 * Static helpers that always throw: IllegalArgumentException for a failed requirement,
 * IllegalStateException for everything else.
 */
package unnamed;

/** Failed require/check: each always throws. */
public final class Errors {
    private Errors() {
    }

    public static void requireFailed(String message) {
        throw new IllegalArgumentException(message);
    }

    public static void checkFailed(String message) {
        throw new IllegalStateException(message);
    }

    public static void stateFailed(Object state, String prefix) {
        // The message is the prefix followed by the state's string form; prefix "Bad: " with state
        // 3 gives "Bad: 3".
        throw new IllegalStateException(prefix + state);
    }

    // A path the coroutine helpers never take.
    public static void fail() {
        throw new IllegalStateException();
    }
}
