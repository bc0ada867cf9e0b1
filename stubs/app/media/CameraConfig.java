// Stands in for CameraX androidx.camera.core.impl.CameraInfoInternal, which it holds.
package app.media;

import androidx.camera.core.impl.CameraInfoInternal;

public final class CameraConfig {
    public final CameraInfoInternal info;

    public CameraConfig(CameraInfoInternal info) {
        this.info = info;
    }
}
