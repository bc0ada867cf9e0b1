// Stands in for CameraX's SessionConfig.Builder lists as VideoCapture's surface-update notifier reads them.
package app.media;

import java.util.ArrayList;
import java.util.List;

public class CallbackRegistry {
    public final CaptureConfig captureConfig = new CaptureConfig();
    public final List stateCallbacks = new ArrayList();

    public static class CaptureConfig {
        public final List callbacks = new ArrayList();
    }
}
