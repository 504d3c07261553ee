package unnamed;

/** A task run by a TaskExecutor. */
public interface TaskRunnable extends Runnable {
}
