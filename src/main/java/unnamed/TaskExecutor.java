/*
 * Hands a task off to another execution context.
 */
package unnamed;

/** Runs tasks somewhere else, e.g. on the main thread. */
public interface TaskExecutor {
    void execute(TaskRunnable task);
}
