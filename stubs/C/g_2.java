// Stands in for CameraX's androidx.camera.core.Logger (k = d, g0 = e); hands on to it.
package C;

import androidx.camera.core.Logger;

public final class g_2 {
    public static void k(String tag, String message) {
        Logger.d(tag, message);
    }

    public static void g0(String tag, String message, Throwable cause) {
        Logger.e(tag, message, cause);
    }
}
