/*
 * Acts for MainActivity on an asynchronous Result, reading the value as null when it is a Failure.
 * In mode 0 the Integer is a session id. If the activity is gone or not resumed, the id goes to
 * abandonInstallerSession. A missing id reports update_integrity. Otherwise commitInstallSession
 * runs, and if it throws, the session is abandoned and update_install is reported. The other mode
 * calls startInstall only when the JSON state is "ready" and the activity is resumed with
 * updateRequested still set.
 */
package unnamed;

import com.renrazo.android.MainActivity;

import org.json.JSONObject;

/**
 * The mode picks the branch. 0 handles an installer session id; any other value handles an update
 * status JSON.
 */
public final class ActivityResultTask implements Runnable {
    public final int mode;
    public final MainActivity activity;
    public final Result result;

    public ActivityResultTask(MainActivity mainActivity, Result result, int mode) {
        this.mode = mode;
        this.activity = mainActivity;
        this.result = result;
    }

    @Override // java.lang.Runnable
    public final void run() {
        Result result = this.result;
        MainActivity mainActivity = this.activity;
        switch (mode) {
            case 0:
                Object obj = result.value;
                Integer num = (Integer) (obj instanceof Failure ? null : obj);
                // Cleared before any early return, so every branch below, including the destroyed
                // or paused path, ends with the flag off.
                mainActivity.installInProgress = false;
                if (mainActivity.isDestroyed() || !mainActivity.resumed) {
                    if (num != null) {
                        UpdateUtils.abandonInstallerSession(mainActivity, num.intValue());
                        return;
                    }
                    return;
                } else if (num == null) {
                    VpnState.notifyListeners(MapUtils.mapOf(new KeyValue("type", "updateError"), new KeyValue("code", "update_integrity")));
                    return;
                } else {
                    try {
                        UpdateUtils.commitInstallSession(mainActivity, num.intValue());
                        return;
                    } catch (Exception unused) {
                        UpdateUtils.abandonInstallerSession(mainActivity, num.intValue());
                        VpnState.notifyListeners(MapUtils.mapOf(new KeyValue("type", "updateError"), new KeyValue("code", "update_install")));
                        return;
                    }
                }
            default:
                if (mainActivity.isDestroyed() || !mainActivity.resumed || !mainActivity.updateRequested) {
                    return;
                }
                Object obj2 = result.value;
                JSONObject jSONObject = (JSONObject) (obj2 instanceof Failure ? null : obj2);
                if (Checks.areEqual(jSONObject != null ? jSONObject.optString("state") : null, "ready")) {
                    // Cleared before startInstall so a later status result for the same request
                    // finds updateRequested false and returns without starting a second install.
                    mainActivity.updateRequested = false;
                    mainActivity.startInstall();
                    return;
                }
                return;
        }
    }
}
