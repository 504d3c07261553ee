package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

/**
 * Mode 0 finishes the activity after inactivity. Any other value sets result code
 * RESULT_CANCELED with TIMEOUT true, then closes the controller.
 */
public final class CaptureTimeoutTask implements Runnable {
    public final int mode;
    public final CaptureController owner;

    public CaptureTimeoutTask(CaptureController controller, int mode) {
        this.mode = mode;
        this.owner = controller;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (mode) {
            case 0:
                Log.d("u3", "Finishing due to inactivity");
                owner.activity.finish();
                return;
            default:
                Intent intent = new Intent("com.google.zxing.client.android.SCAN");
                intent.putExtra("TIMEOUT", true);
                owner.activity.setResult(Activity.RESULT_CANCELED, intent);
                owner.close();
                return;
        }
    }
}
