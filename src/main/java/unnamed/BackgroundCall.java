/*
 * Meant to run on a worker thread: any Throwable from the action, errors included, becomes a
 * Failure value, and the outcome is always posted back to the main thread in a ResultDelivery.
 */
package unnamed;

import com.renrazo.android.MainActivity;

import kotlin.jvm.functions.Function0;

/** Runs a task off the main thread and posts its value or failure to the channel result. */
public final class BackgroundCall implements Runnable {
    public final Function0 action;
    public final ChannelResult result;
    public final MainActivity activity;

    public BackgroundCall(Function0 action, ChannelResult result, MainActivity activity) {
        this.action = action;
        this.result = result;
        this.activity = activity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        Object value;
        try {
            value = action.invoke();
        } catch (Throwable th) {
            value = new Failure(th);
        }
        // service_unavailable is passed along with the outcome.
        activity.mainHandler.post(new ResultDelivery(activity, new Result(value), result, "service_unavailable"));
    }
}
