// Stands in for NotificationCompatBuilder's Api26Impl helpers (package-private in androidx.core).
package o0;

import android.app.Notification;
import android.content.Context;

public final class o_2 {
    public static Notification.Builder a(Context context, String channelId) {
        return new Notification.Builder(context, channelId);
    }

    public static void b(Notification.Builder builder, int badgeIconType) {
        builder.setBadgeIconType(badgeIconType);
    }

    public static void d(Notification.Builder builder, int groupAlertBehavior) {
        builder.setGroupAlertBehavior(groupAlertBehavior);
    }

    public static void e(Notification.Builder builder, CharSequence settingsText) {
        builder.setSettingsText(settingsText);
    }

    public static void f(Notification.Builder builder, String shortcutId) {
        builder.setShortcutId(shortcutId);
    }

    public static void g(Notification.Builder builder, long timeout) {
        builder.setTimeoutAfter(timeout);
    }
}
