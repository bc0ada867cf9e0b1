// Stands in for CameraX androidx.camera.core.impl.ForwardingCameraInfo, to which it hands on; o() is getImplementation().
package app.media;

import androidx.camera.core.impl.CameraInfoInternal;
import androidx.camera.core.impl.ForwardingCameraInfo;

public abstract class f0_2 extends ForwardingCameraInfo {
    public f0_2(B_2 cameraInfo) {
        super(cameraInfo);
    }

    public abstract B_2 o();

    @Override
    public CameraInfoInternal getImplementation() {
        return o();
    }
}
