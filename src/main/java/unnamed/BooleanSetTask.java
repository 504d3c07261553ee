/*
 * Applies one boolean to a target chosen by mode: setState on a TargetHolder's target, setState on
 * an EngineState's cameraManager, or the armed flag of a TimerHolder's InactivityTimer.
 */
package unnamed;

import android.os.Handler;

/**
 * Mode 0 and 1 pass the value to setState. Any other value arms or disarms the inactivity
 * timer.
 */
public final class BooleanSetTask implements Runnable {
    public final int mode;
    public final Object target;
    public final boolean value;

    public BooleanSetTask(Object target, boolean value, int mode) {
        this.mode = mode;
        this.target = target;
        this.value = value;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (mode) {
            case 0:
                ((TargetHolder) target).target.setState(value);
                return;
            case 1:
                ((EngineState) target).cameraManager.setState(value);
                return;
            default:
                InactivityTimer timer = ((TimerHolder) target).timer;
                timer.armed = value;
                if (timer.running) {
                    Handler handler = timer.handler;
                    // Every pending callback and message on the timer's handler is dropped first,
                    // so no old timeout stays queued; when armed, a new timeout fires after 300000
                    // ms (5 minutes). A timer that is not running only records the flag.
                    handler.removeCallbacksAndMessages(null);
                    if (timer.armed) {
                        handler.postDelayed(timer.timeoutTask, 300000L);
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
