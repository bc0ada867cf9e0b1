// Stands in for CameraX camera2's package-private CameraCaptureSessionCompatBaseImpl.
package app.session;

import android.hardware.camera2.CameraCaptureSession;

public class SessionImplBase {
    public final CameraCaptureSession session;
    public final Object params;

    public SessionImplBase(CameraCaptureSession session, Object params) {
        this.session = session;
        this.params = params;
    }
}
