// Stands in for CameraX's androidx.camera.core.Logger (debug = d, warn = w, error = e); hands on to it.
package log;

public final class Logger {
    public static void debug(String tag, String message) {
        androidx.camera.core.Logger.d(tag, message);
    }

    public static void warn(String tag, String message) {
        androidx.camera.core.Logger.w(tag, message);
    }

    public static void error(String tag, String message, Throwable cause) {
        androidx.camera.core.Logger.e(tag, message, cause);
    }
}
