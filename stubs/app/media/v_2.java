// Stands in for CameraX androidx.camera.core.impl.CameraConfig (the option keys d and e).
package app.media;

import androidx.camera.core.impl.CameraConfig;
import androidx.camera.core.impl.Config;

public interface v_2 extends CameraConfig {
    Config.Option<Boolean> d = CameraConfig.OPTION_POSTVIEW_SUPPORTED;
    Config.Option<Boolean> e = CameraConfig.OPTION_CAPTURE_PROCESS_PROGRESS_SUPPORTED;
}
