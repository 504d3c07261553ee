/*
 * Runs update verification as a job. onStartJob submits UpdateUtils.verifyDownload to the
 * service's own scheduler and returns true so the job stays open, and the finish step then calls
 * jobFinished without asking for a reschedule. onStopJob cancels the pending handle, and onDestroy
 * closes the scheduler.
 */
package com.renrazo.android;

import android.app.job.JobParameters;
import android.app.job.JobService;

import unnamed.JobHandle;
import unnamed.TimeoutScheduler;
import unnamed.TaskContext;
import unnamed.Transformer;
import unnamed.UpdateUtils;

/** Job 62874: verifies and stages a finished update download in the background. */
public final class UpdateVerifyJobService extends JobService {
    public final TimeoutScheduler taskRunner = new TimeoutScheduler();
    /**
     * Holds the handle of the submitted work; it is null before the first start and after
     * onStopJob.
     */
    public JobHandle jobTask;

    @Override // android.app.job.JobService
    public final void onDestroy() {
        taskRunner.close();
        super.onDestroy();
    }

    @Override // android.app.job.JobService
    public final boolean onStartJob(final JobParameters jobParameters) {
        Transformer verify = new Transformer() {
            @Override
            public Object transform(Object context) {
                try {
                    return UpdateUtils.verifyDownload(UpdateVerifyJobService.this, (TaskContext) context);
                } catch (RuntimeException e) {
                    throw e;
                } catch (Exception e) {
                    // Checked exceptions are wrapped because transform declares none; runtime ones
                    // pass through unchanged.
                    throw new IllegalStateException(e);
                }
            }
        };
        Transformer finish = new Transformer() {
            @Override
            public Object transform(Object result) {
                jobFinished(jobParameters, false);
                return kotlin.Unit.INSTANCE;
            }
        };
        // submit gets the 120000 limit, verify as the work and finish as the step that follows it.
        jobTask = taskRunner.submit(120000L, verify, finish);
        return true;
    }

    @Override // android.app.job.JobService
    public final boolean onStopJob(JobParameters jobParameters) {
        // Cancelling makes the copy loop's active check throw; getUpdateStatus schedules the job again.
        JobHandle jobHandle = jobTask;
        if (jobHandle != null) {
            jobHandle.cancel();
        }
        jobTask = null;
        // false means the system does not reschedule this stopped job by itself.
        return false;
    }
}
