// Stands in for NotificationCompatBuilder's Api28Impl helpers (package-private in androidx.core).
package o0;

import android.app.Notification;

public final class p_2 {
    public static void b(Notification.Action.Builder builder, int semanticAction) {
        builder.setSemanticAction(semanticAction);
    }
}
