// Stands in for camera-view's package-private PreviewViewImplementation (the preview surface the
// stream state waits on); waitForNextFrame() is what PreviewStateObserver's CameraCallback(8) calls.
package camera.preview;

import com.google.common.util.concurrent.ListenableFuture;

public interface Scheduler {
    ListenableFuture<Void> waitForNextFrame();
}
