// Stands in for CameraX androidx.camera.core.impl.ImageReaderProxy: getCameraInfo = acquireLatestImage,
// getCurrentCameraInfo = acquireNextImage, addCallback/clearCallbacks = set/clearOnImageAvailableListener,
// getCaptureFormat = getImageFormat, getCaptureMode/getCaptureIndex = getHeight/getWidth, getFrameCount = getMaxImages.
package app.camera;

import android.view.Surface;

import app.images.CameraInfoSource;

import java.util.concurrent.Executor;

public interface CaptureSource {
    CameraInfoSource getCameraInfo() throws Exception;

    CameraInfoSource getCurrentCameraInfo();

    Surface getSurface();

    void close();

    int getCaptureMode();

    void addCallback(CaptureCallback callback, Executor executor);

    void clearCallbacks();

    int getCaptureFormat();

    int getFrameCount();

    int getCaptureIndex();
}
