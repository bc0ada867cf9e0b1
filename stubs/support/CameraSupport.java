// Stands in for CameraX's CameraXExecutors.directExecutor() and Logger, to which it hands on.
package support;

import androidx.camera.core.Logger;
import androidx.camera.core.impl.utils.executor.CameraXExecutors;

import java.util.concurrent.Executor;

public final class CameraSupport {
    private CameraSupport() {
    }

    public static Executor directExecutor() {
        return CameraXExecutors.directExecutor();
    }

    public static void debug(String tag, String message) {
        Logger.d(tag, message);
    }

    public static void warn(String tag, String message) {
        Logger.w(tag, message);
    }
}
