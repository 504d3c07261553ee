/*
 * Works as a Transformer on the stored JSON root: it edits the app_update object in place and
 * returns Unit instead of a new value.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Store edit for a failed install: only while the stored session and proof are the ones reported,
 * drops both and marks the update failed with update_install, keeping the installer status.
 */
public final class InstallStatusEvent implements Transformer {
    public final int sessionId;
    public final int status;
    public final String proof;

    public InstallStatusEvent(int sessionId, int status, String proof) {
        this.sessionId = sessionId;
        this.status = status;
        this.proof = proof;
    }

    @Override
    public final Object transform(Object input) {
        JSONObject update = ((JSONObject) input).optJSONObject("app_update");
        // A missing installer_session reads as -1. Any mismatch in session id or proof leaves the
        // object untouched, so a report for another session changes nothing.
        if (update != null && update.optInt("installer_session", -1) == sessionId
                && proof.equals(update.optString("installer_proof"))) {
            update.remove("installer_session");
            update.remove("installer_proof");
            try {
                // put returns the same object, so the three writes chain; state, error and
                // install_status overwrite any earlier values.
                update.put("state", "failed").put("error", "update_install").put("install_status", status);
            } catch (JSONException e) {
                // JSONException is checked, so it is rethrown unchecked to fit transform's
                // signature.
                throw new IllegalStateException(e);
            }
        }
        return kotlin.Unit.INSTANCE;
    }
}
