/*
 * Immutable once built; sessionId and proof identify the session the same way the stored
 * installer_session and installer_proof do.
 */
package unnamed;

import android.content.Intent;

/** An installer session waiting for the user: its id, its proof and the installer's confirm intent. */
public final class PendingInstall {
    public final int sessionId;
    public final String proof;
    public final Intent installer;

    public PendingInstall(int sessionId, String proof, Intent installer) {
        this.sessionId = sessionId;
        this.proof = proof;
        this.installer = installer;
    }
}
