/*
 * Runs each TaskRunnable on the main thread by posting it to a main-looper Handler; from API 28
 * that handler is asynchronous, so posts skip sync barriers.
 */
package unnamed;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

public final class MainThreadExecutor implements TaskExecutor {
    public final Handler handler;

    public MainThreadExecutor() {
        Looper mainLooper = Looper.getMainLooper();
        this.handler = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? Handler.createAsync(mainLooper) : new Handler(mainLooper);
    }

    @Override // unnamed.TaskExecutor
    public final void execute(TaskRunnable taskRunnable) {
        this.handler.post(taskRunnable);
    }
}
