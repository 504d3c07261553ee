package unnamed;

import java.util.concurrent.Callable;

import kotlin.Unit;

public final class CallableTask implements Callable {
    public final JobHandle task;
    public final Transformer action;

    public CallableTask(JobHandle task, TimeoutScheduler scheduler, Transformer action) {
        this.task = task;
        this.action = action;
    }

    /**
     * Any Throwable from prepare or transform becomes a Failure result, so complete is still
     * called. Returns Unit either way.
     */
    @Override
    public final Object call() {
        JobHandle task = this.task;
        TaskContext context = task.context;
        Transformer action = this.action;

        Object result;
        try {
            context.prepare();
            result = action.transform(context);
        } catch (Throwable error) {
            result = new Failure(error);
        }

        task.complete(result);
        return Unit.INSTANCE;
    }
}
