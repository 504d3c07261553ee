/*
 * Subclasses implement handle; job is public and mutable, and getJob returns it as is, possibly
 * null.
 */
package unnamed;

/** A handler run when its job completes (kotlinx JobNode); job is the job it belongs to. */
public abstract class JobHandlerBase implements Transformer {
    public JobHandle job;

    public abstract void handle(Throwable cause);

    public final JobHandle getJob() {
        return job;
    }
}
