// Stands in for CameraX androidx.camera.core.impl.Config.OptionPriority, which it holds.
package app.media;

import androidx.camera.core.impl.Config;

public final class S_2 {
    public final Config.OptionPriority priority;

    public S_2(Config.OptionPriority priority) {
        this.priority = priority;
    }
}
