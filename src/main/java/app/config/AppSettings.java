/*
 * Holds the debug home state in static fields, writes it through to SharedPreferences once prefs
 * is set, and posts a change notice to the main thread after every write.
 */
package app.config;

import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import kotlin.jvm.functions.Function0;

/**
 * The debug home address: an owner (user id) and the page origin that replaces the default site
 * for that owner. Both are kept in memory and in the "debug_home" preferences.
 */
public final class AppSettings {
    /** The "debug_home" preferences, assigned by HarmonicaApp when the process starts. */
    public static SharedPreferences prefs;
    /** The user the debug home address belongs to, or null. */
    public static String owner;
    /** The debug home origin, or null for the default site. Read on the WebView IO thread too. */
    public static volatile Uri url;
    /** Called on the main thread after the debug home address changed, to rebuild the home tab. */
    public static Function0 sessionListener;
    /** Runs debug account requests off the main thread. */
    public static final Executor executor = Executors.newSingleThreadExecutor();

    private AppSettings() {
    }

    /** Equal schemes and hosts (ignoring case) and equal effective ports. */
    public static boolean sameOrigin(Uri a, Uri b) {
        String scheme = a.getScheme();
        String host = a.getHost();
        // A null scheme or host on a fails at once; a null on b fails through
        // equalsIgnoreCase(null), which returns false.
        if (scheme == null || host == null || !scheme.equalsIgnoreCase(b.getScheme()) || !host.equalsIgnoreCase(b.getHost())) {
            return false;
        }
        return effectivePort(a) == effectivePort(b);
    }

    private static int effectivePort(Uri uri) {
        int port = uri.getPort();
        if (port != -1) {
            return port;
        }
        String scheme = uri.getScheme() == null ? "" : uri.getScheme().toLowerCase(Locale.ROOT);
        // Schemes other than http and https, given without a port, yield -1, so two such URIs
        // compare equal on ports.
        return scheme.equals("http") ? 80 : scheme.equals("https") ? 443 : -1;
    }

    /** Forgets the debug home address of the previous user. */
    public static void clearUser() {
        setDebugHome(null, null);
    }

    /** Stores owner and url (null, null resets), then tells the listener on the main thread. */
    public static void setDebugHome(String owner, Uri url) {
        // Memory is updated before the preferences, and even when prefs is null, so readers of
        // owner and url see the change at once.
        AppSettings.owner = owner;
        AppSettings.url = url;
        SharedPreferences preferences = prefs;
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            // If either value is missing, both keys are cleared, so the preferences never hold an
            // owner without a url or the reverse.
            if (owner == null || url == null) {
                editor.remove("owner").remove("url");
            } else {
                editor.putString("owner", owner).putString("url", url.toString());
            }
            // apply writes asynchronously and reports no failure.
            editor.apply();
        }
        // The listener is posted on every call, even when the values did not change, and it is
        // read when the post runs, so the listener set at that moment is the one called.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Function0 listener = sessionListener;
                if (listener != null) {
                    listener.invoke();
                }
            }
        });
    }
}
