/*
 * Posted to the main thread after sign-in or sign-out; run only calls the activity's stopVpn and
 * holds no state beyond what its constructor got.
 */
package unnamed;

import com.renrazo.android.MainActivity;

/** Main-thread work after the account changes (sign-out 1, PKCE sign-in 3, guest sign-in 0): the old session's VPN stops. */
public final class ActivityRunnable implements Runnable {
    public final MainActivity activity;
    public final int mode;

    public ActivityRunnable(MainActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override // java.lang.Runnable
    public final void run() {
        activity.stopVpn();
    }
}
