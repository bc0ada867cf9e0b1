// Stands in for CameraX androidx.camera.core.impl.Config.OptionMatcher.
package J;

import androidx.camera.core.impl.Config;

public interface d extends Config.OptionMatcher {
}
