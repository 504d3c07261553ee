/*
 * Ensures the update channel exists, then posts a notice whose tap brings MainActivity forward;
 * posting again replaces the earlier notice since the id is fixed.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.renrazo.android.MainActivity;

/** Posts the update notice (id 62873, cancelled by UpdateUtils.clearUpdate); a tap opens MainActivity. */
public final class UpdateScheduler {
    private UpdateScheduler() {
    }

    public static void schedule(Context context, boolean autoCancel) {
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        // Creating a channel that already exists changes nothing but its name and description, so
        // calling schedule repeatedly does no harm.
        manager.createNotificationChannel(new NotificationChannel("updates", "App updates",
                NotificationManager.IMPORTANCE_DEFAULT));
        // SINGLE_TOP delivers the tap to a MainActivity already on top rather than stacking a new
        // one.
        PendingIntent open = PendingIntent.getActivity(context, 62873, new Intent(context, MainActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP), PendingIntent.FLAG_IMMUTABLE);
        manager.notify(62873, new Notification.Builder(context, "updates")
                .setSmallIcon(android.R.drawable.stat_sys_download_done)
                .setContentTitle("RenraZo update ready to install")
                .setContentIntent(open).setAutoCancel(autoCancel).build());
    }
}
