// Stands in for CameraX camera2's package-private CameraDeviceCompatApi28Impl.
package app.device;

import android.hardware.camera2.CameraDevice;

public class DeviceImplApi28 extends DeviceImplBase {
    public DeviceImplApi28(CameraDevice device, Object params) {
        super(device, params);
    }
}
