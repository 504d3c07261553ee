/*
 * Lets an update session install without asking the user; it must only be called on API 31 or
 * later, where the setter exists.
 */
package unnamed;

import android.content.pm.PackageInstaller;

/** Installer session settings that need API 31. */
public final class Api31Impl {
    private Api31Impl() {
    }

    /** The installer of record may update its own app without a prompt. */
    public static void configureSession(PackageInstaller.SessionParams params) {
        params.setRequireUserAction(PackageInstaller.SessionParams.USER_ACTION_NOT_REQUIRED);
    }
}
