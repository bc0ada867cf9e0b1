// Stands in for androidx.core.app.ServiceCompat's Api34Impl (package-private in androidx.core).
package o0;

import android.app.Notification;
import android.app.Service;

public final class y_2 {
    public static void a(Service service, int id, Notification notification, int foregroundServiceType) {
        service.startForeground(id, notification, foregroundServiceType);
    }
}
