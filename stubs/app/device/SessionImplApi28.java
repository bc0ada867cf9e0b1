// Stands in for CameraX camera2's package-private CameraCaptureSessionCompatApi28Impl.
package app.device;

import android.hardware.camera2.CameraCaptureSession;

import app.session.SessionImplBase;

public class SessionImplApi28 extends SessionImplBase {
    public SessionImplApi28(CameraCaptureSession session, Object params) {
        super(session, params);
    }
}
