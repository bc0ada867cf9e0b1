/*
 * Keeps one lazily made channel in a static field. prepare must run before channel(), which
 * otherwise returns null, and repeated prepare calls keep the first object. IMPORTANCE_LOW shows
 * the notification without sound.
 */
package compat;

import android.app.NotificationChannel;
import android.app.NotificationManager;

/**
 * The notification channel of the recording service. Its id must match the channel id the
 * service builds its notification with ("recording"). Needs API 26.
 */
public final class NotificationChannels {
    public static NotificationChannel recording;

    private NotificationChannels() {
    }

    /** Creates the channel object once; the service registers it with NotificationManager. */
    public static void prepare() {
        if (recording == null) {
            recording = new NotificationChannel("recording", "\u5f55\u5236\u6f14\u594f",
                    NotificationManager.IMPORTANCE_LOW);
        }
    }

    public static NotificationChannel channel() {
        return recording;
    }
}
