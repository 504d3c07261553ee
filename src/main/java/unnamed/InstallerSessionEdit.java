/*
 * Runs as a Transformer on the stored JSON root, changing app_update in place and returning Unit.
 * A failed check reaches the caller of transform as IllegalStateException.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Store edit made before an installer session is opened: records the session id and its proof,
 * only while the stored update waits for install and holds the same release; otherwise throws.
 */
public final class InstallerSessionEdit implements Transformer {
    public final UpdateRelease release;
    public final int sessionId;
    public final String proof;
    public final int mode;

    public InstallerSessionEdit(UpdateRelease release, int sessionId, String proof, int mode) {
        this.release = release;
        this.sessionId = sessionId;
        this.proof = proof;
        this.mode = mode;
    }

    @Override
    public final Object transform(Object input) {
        JSONObject update = ((JSONObject) input).optJSONObject("app_update");
        try {
            String state = update == null ? null : update.optString("state");
            // The accepted states are ready, permission and installing. The check fails if the
            // update is missing, if it is in any other state, or if its stored release parses to
            // something not equal to release. A missing release key makes getJSONObject throw
            // JSONException, which is also rethrown as IllegalStateException below.
            if (update == null || !("ready".equals(state) || "permission".equals(state) || "installing".equals(state))
                    || !ReleaseParser.parseRelease(update.getJSONObject("release")).equals(release)) {
                throw new IllegalStateException("Check failed.");
            }
            // Existing session and proof values are overwritten, so the most recently recorded
            // session wins.
            update.put("installer_session", sessionId).put("installer_proof", proof);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return kotlin.Unit.INSTANCE;
    }
}
