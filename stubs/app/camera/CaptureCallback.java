// Stands in for CameraX androidx.camera.core.impl.ImageReaderProxy.OnImageAvailableListener.
package app.camera;

public interface CaptureCallback {
}
