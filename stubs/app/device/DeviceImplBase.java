// Stands in for CameraX camera2's package-private CameraDeviceCompatBaseImpl.
package app.device;

import android.hardware.camera2.CameraDevice;

public class DeviceImplBase {
    public final CameraDevice device;
    public final Object params;

    public DeviceImplBase(CameraDevice device, Object params) {
        this.device = device;
        this.params = params;
    }
}
