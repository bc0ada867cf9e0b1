// Stands in for NotificationCompatBuilder's Api24Impl helpers (package-private in androidx.core).
package o0;

import android.app.Notification;

public final class n_2 {
    public static void a(Notification.Action.Builder builder, boolean allowGeneratedReplies) {
        builder.setAllowGeneratedReplies(allowGeneratedReplies);
    }

    public static void e(Notification.Builder builder, CharSequence[] remoteInputHistory) {
        builder.setRemoteInputHistory(remoteInputHistory);
    }
}
