/*
 * Finishes the controller's activity whenever the dialog it listens to is cancelled, for example
 * by a back press.
 */
package unnamed;

import android.content.DialogInterface;

public final class FinishOnCancelListener implements DialogInterface.OnCancelListener {

    public final CaptureController host;

    public FinishOnCancelListener(CaptureController host) {
        this.host = host;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.host.activity.finish();
    }
}
