/*
 * Runs a Result into a channel callback, usually posted to the main thread.
 */
package unnamed;

import com.renrazo.android.MainActivity;

/** Hands a finished Result to the channel: success, or an error coded by ApiException or the fallback. */
public final class ResultDelivery implements Runnable {
    public final MainActivity activity;
    public final Result result;
    public final ChannelResult callback;
    public final String fallback;

    public ResultDelivery(MainActivity activity, Result result, ChannelResult callback, String fallback) {
        this.activity = activity;
        this.result = result;
        this.callback = callback;
        this.fallback = fallback;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // A Failure marks an error; any other value, null included, is passed to success as it is.
        Object value = result.value;
        if (value instanceof Failure) {
            Throwable error = ((Failure) value).exception;
            // An ApiException supplies its own message as the code; any other error uses the
            // fallback string given to the constructor.
            String code = error instanceof ApiException ? ((ApiException) error).message : fallback;
            // The same string is passed as both the error code and the message, with no details.
            callback.error(code, code, null);
            return;
        }
        callback.success(value);
    }
}
