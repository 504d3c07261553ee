/*
 * Builds one-element lists and fetches the inbox status, and is also the base for the
 * bar-appearance setters.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.renrazo.android.MainActivity;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/** Single-element lists; also the base of WindowAppearanceController's bar settings. */
public abstract class SingletonLists {
    /**
     * The returned list cannot be changed.
     */
    public static List of(Object element) {
        return Collections.singletonList(element);
    }

    // Merges the server's inbox feed into the store and returns the inbox; with announce set, new
    // messages are notified and a tap opens the inbox.
    public static JSONObject fetchStatus(Context context, boolean announce, TaskContext ctx) throws Exception {
        SettingsStore store = new SettingsStore(context);
        String token = store.read().optString("token");
        // Without a token, fails with 401 before any network request is made.
        if (StringUtils.isBlank(token)) throw new ApiException("authentication_required", 401);
        JSONObject feed = ApiClient.request("/mobile/v1/inbox/", token, null, null, ctx, 0);
        // Checks for cancellation after the network call, so a cancelled job does not write to the
        // store.
        ctx.checkActive();
        Counter counter = new Counter();
        // The inbox edit runs under the store's lock and fills counter, which is read below as the
        // number of new messages.
        store.update(new InboxTask(token, counter, feed));
        if (announce && counter.value > 0) {
            NotificationManager manager = context.getSystemService(NotificationManager.class);
            // The channel is created on every announcement; creating a channel that already exists
            // does not add another one.
            manager.createNotificationChannel(new NotificationChannel("renrazo_inbox", "Inbox", NotificationManager.IMPORTANCE_DEFAULT));
            Intent open = new Intent(context, MainActivity.class).setAction("com.renrazo.android.OPEN_INBOX")
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // The fixed id means each announcement replaces the previous one instead of stacking.
            manager.notify(62872, new Notification.Builder(context, "renrazo_inbox")
                    .setSmallIcon(android.R.drawable.stat_notify_chat).setContentTitle("RenraZo")
                    .setContentText(counter.value + " new").setAutoCancel(true)
                    .setContentIntent(PendingIntent.getActivity(context, 0, open, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT))
                    .build());
        }
        // Builds the result from a fresh read, so it includes the messages merged above.
        return InboxUtils.buildInbox(store.read());
    }

    public abstract void setLightNavigationBar(boolean light);

    public abstract void setLightStatusBar(boolean light);
}
