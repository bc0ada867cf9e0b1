// Stands in for NotificationCompatBuilder's Api31Impl helpers (package-private in androidx.core).
package o0;

import android.app.Notification;

public final class r_2 {
    public static void a(Notification.Action.Builder builder, boolean authenticationRequired) {
        builder.setAuthenticationRequired(authenticationRequired);
    }
}
