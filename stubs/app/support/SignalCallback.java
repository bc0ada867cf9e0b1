// Stands in for CameraX camera2 ZoomControl.ZoomImpl (package-private), as CropRegionZoomImpl implements it.
package app.support;

import android.hardware.camera2.TotalCaptureResult;

import app.ranges.ExposureCallback;

public interface SignalCallback {
    float getMaxZoom();

    float getZoomRatio();

    void setZoomStep(int step, float offset);

    void setCallback(ExposureCallback callback);

    void onCaptureCompleted(TotalCaptureResult result);
}
