package unnamed;

import android.app.Notification;
import android.app.Service;
import android.content.pm.ServiceInfo;

/** Going foreground on API 34 and later, where a service type is required. */
public final class NotificationHelper {
    public static void startForeground(Service service, Notification notification) {
        // 481 is RenraZoVpnService's NOTIFICATION_ID.
        service.startForeground(481, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_SYSTEM_EXEMPTED);
    }
}
