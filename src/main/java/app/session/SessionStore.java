package app.session;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.util.Locale;

/**
 * The page's login session (in memory and in the encrypted preferences opened by MainActivity),
 * plus small helpers for addresses and media files.
 */
public final class SessionStore {
    /** Encrypted preferences holding the session under "supabase"; null when unavailable. */
    public static SharedPreferences prefs;
    /** The session JSON last reported by the page, or null. */
    public static String session;

    private SessionStore() {
    }

    /**
     * Reduces an http(s) address to its origin "scheme://host[:port]", without path or trailing
     * slash. Anything else throws.
     */
    public static String normalizeUrl(String url) {
        Uri uri = Uri.parse(url.trim());
        String scheme = uri.getScheme() == null ? null : uri.getScheme().toLowerCase(Locale.ROOT);
        String host = uri.getHost();
        if (!("https".equals(scheme) || "http".equals(scheme)) || host == null || host.length() == 0) {
            throw new IllegalArgumentException("地址不合法，需要 http(s)://主机[:端口]");
        }
        return scheme + "://" + host.toLowerCase(Locale.ROOT) + (uri.getPort() != -1 ? ":" + uri.getPort() : "");
    }

    /** Opens the address outside the app. */
    public static void openExternal(Context context, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w("SessionStore", "没有应用能打开 " + uri, e);
        }
    }

    /** Duration of a media file in seconds; 0 when the file is missing or unreadable. */
    public static double readDuration(File file) {
        if (file == null || !file.isFile()) {
            return 0.0;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getAbsolutePath());
            String ms = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return ms == null ? 0.0 : Long.parseLong(ms) / 1000.0;
        } catch (RuntimeException e) {
            return 0.0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
