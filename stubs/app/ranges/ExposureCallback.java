// Stands in for the callback CameraX's camera2 CropRegionZoomImpl is given (UNSURE which interface).
package app.ranges;

public interface ExposureCallback {
}
