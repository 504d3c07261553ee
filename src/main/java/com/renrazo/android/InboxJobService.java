/*
 * Runs the periodic background check: each start submits a TunnelProbe to a TimeoutScheduler,
 * together with a JobFinishCallback that holds the job parameters and a generation id. jobCounter
 * is that generation. Start, stop and destroy each increment it, so an id taken at start no longer
 * matches once the job is stopped or the service is destroyed. Stopping cancels the outstanding
 * task, and destroying closes the scheduler.
 */
package com.renrazo.android;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Handler;
import android.os.Looper;

import unnamed.JobFinishCallback;
import unnamed.JobHandle;
import unnamed.TimeoutScheduler;
import unnamed.TunnelProbe;

public final class InboxJobService extends JobService {
    public final TimeoutScheduler taskRunner = new TimeoutScheduler();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public int jobCounter;
    public JobHandle jobTask;

    @Override // android.app.job.JobService
    public final void onDestroy() {
        jobCounter++;
        taskRunner.close();
        super.onDestroy();
    }

    @Override // android.app.job.JobService
    public final boolean onStartJob(JobParameters jobParameters) {
        int id = jobCounter + 1;
        jobCounter = id;
        TunnelProbe probe = new TunnelProbe(3, this);
        JobFinishCallback callback = new JobFinishCallback(this, id, jobParameters, 1);
        // The probe gets 25 seconds before the callback is told it timed out.
        jobTask = taskRunner.submit(25000L, probe, callback);
        // Returning true keeps the job active after this method returns, while the probe runs on
        // the scheduler.
        return true;
    }

    @Override // android.app.job.JobService
    public final boolean onStopJob(JobParameters jobParameters) {
        jobCounter++;
        JobHandle jobHandle = jobTask;
        if (jobHandle != null) {
            jobHandle.cancel();
        }
        jobTask = null;
        // Returning true asks the system to reschedule the stopped job.
        return true;
    }
}
