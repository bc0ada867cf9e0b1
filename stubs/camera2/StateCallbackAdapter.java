// Stands in for camera2's CameraCaptureSessionCompat.StateCallbackExecutorWrapper with its wrapped callback.
package camera2;

import android.hardware.camera2.CameraCaptureSession;

public class StateCallbackAdapter {
    public CameraCaptureSession.StateCallback delegate;
}
