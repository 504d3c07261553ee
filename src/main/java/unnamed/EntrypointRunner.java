/*
 * Starts the given Dart entrypoint and passes the argument list to it.
 */
package unnamed;

import java.util.List;

/** Starts a Dart entrypoint (Flutter DartExecutor). */
public interface EntrypointRunner {
    void executeEntrypoint(DartEntry entrypoint, List arguments);
}
