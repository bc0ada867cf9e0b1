// Stands in for NotificationCompatBuilder's Api23Impl helpers (package-private in androidx.core).
package o0;

import android.app.Notification;
import android.app.PendingIntent;
import android.graphics.drawable.Icon;

public final class m_2 {
    public static Notification.Action.Builder a(Icon icon, CharSequence title, PendingIntent intent) {
        return new Notification.Action.Builder(icon, title, intent);
    }

    public static void b(Notification.Builder builder, Icon largeIcon) {
        builder.setLargeIcon(largeIcon);
    }
}
