package unnamed;

import android.content.Intent;
import android.util.Log;

/**
 * classId 0 finishes the activity after inactivity. Any other value sets result code 0
 * (RESULT_CANCELED) with TIMEOUT true, then closes the controller.
 */
public final class CaptureTimeoutTask implements Runnable {
    public final int classId;
    public final CaptureController owner;

    public CaptureTimeoutTask(CaptureController controller, int i) {
        this.classId = i;
        this.owner = controller;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.classId;
        CaptureController owner = this.owner;
        switch (i) {
            case 0:
                Log.d("u3", "Finishing due to inactivity");
                owner.activity.finish();
                return;
            default:
                Intent intent = new Intent("com.google.zxing.client.android.SCAN");
                intent.putExtra("TIMEOUT", true);
                owner.activity.setResult(0, intent);
                owner.close();
                return;
        }
    }
}
