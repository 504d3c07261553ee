package unnamed;

import android.os.Handler;

/**
 * classId 0 and 1 pass the value to setState. Any other value arms or disarms the inactivity
 * timer.
 */
public final class BooleanSetTask implements Runnable {
    public final int classId;
    public final Object target;
    public final boolean value;

    public BooleanSetTask(Object obj, boolean z, int i) {
        this.classId = i;
        this.target = obj;
        this.value = z;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.classId;
        boolean z = this.value;
        Object obj = this.target;
        switch (i) {
            case 0:
                ((TargetHolder) obj).target.setState(z);
                return;
            case 1:
                ((EngineState) obj).dataHelper.setState(z);
                return;
            default:
                InactivityTimer timer = ((TimerHolder) obj).timer;
                timer.armed = z;
                if (timer.running) {
                    Handler handler = (Handler) timer.handler;
                    // Any pending timeout is dropped first, so re-arming restarts the full 300000
                    // ms (five minute) countdown. When the timer is not running, only the flag
                    // changes.
                    handler.removeCallbacksAndMessages(null);
                    if (timer.armed) {
                        handler.postDelayed((CaptureTimeoutTask) timer.timeoutTask, 300000L);
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
