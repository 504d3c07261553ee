/*
 * As a Transformer it ignores the result and posts itself to the service's main handler. Its run
 * then compares jobCounter with the id captured at creation.
 */
package unnamed;

import android.app.job.JobParameters;

import com.renrazo.android.InboxJobService;

import kotlin.Unit;

/** Mode 1: ends the inbox job on the main thread if its id is still the current one. */
public final class JobFinishCallback implements Transformer, Runnable {
    public final InboxJobService service;
    public final int id;
    public final JobParameters params;
    public final int mode;

    public JobFinishCallback(InboxJobService service, int id, JobParameters params, int mode) {
        this.service = service;
        this.id = id;
        this.params = params;
        this.mode = mode;
    }

    @Override
    public final Object transform(Object result) {
        service.mainHandler.post(this);
        return Unit.INSTANCE;
    }

    @Override
    public final void run() {
        // If jobCounter no longer equals id, a late callback from an earlier job does nothing and
        // leaves the current jobTask and its parameters alone.
        if (service.jobCounter == id) {
            service.jobTask = null;
            // A periodic job comes back on its own schedule, so no retry is asked for.
            service.jobFinished(params, false);
        }
    }
}
