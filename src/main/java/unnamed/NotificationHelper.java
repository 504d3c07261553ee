/*
 * Promotes the service with the VPN service class's notification id and the system-exempted type,
 * so that service and this call share one notification id.
 */
package unnamed;

import android.app.Notification;
import android.app.Service;
import android.content.pm.ServiceInfo;

import com.renrazo.android.RenraZoVpnService;

/** Going foreground on API 34 and later, where a service type is required. */
public final class NotificationHelper {
    public static void startForeground(Service service, Notification notification) {
        // The service type passed here must be one declared for the service in the manifest.
        service.startForeground(RenraZoVpnService.NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_SYSTEM_EXEMPTED);
    }
}
