// Stands in for CameraX androidx.camera.core.impl.Config.Option, which it holds.
package app.media;

import androidx.camera.core.impl.Config;

public final class c_2 {
    public final Config.Option option;

    public c_2(Config.Option option) {
        this.option = option;
    }
}
