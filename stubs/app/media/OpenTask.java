// Stands in for camera-view PreviewStreamStateObserver's waitForCaptureResult resolver (kind 4): it
// completes on the camera's next capture result, then removes its callback.
package app.media;

import androidx.camera.core.impl.CameraCaptureCallback;
import androidx.camera.core.impl.CameraCaptureResult;
import androidx.camera.core.impl.CameraInfoInternal;
import androidx.camera.core.impl.utils.executor.CameraXExecutors;
import androidx.concurrent.futures.CallbackToFutureAdapter;

import java.util.List;

public final class OpenTask implements CallbackToFutureAdapter.Resolver<Object> {
    public final Object owner;
    public final CameraConfig camera;
    public final List callbacks;
    /**
     * Neither owner nor kind is read by attachCompleter, so every value gives the same
     * capture-result wait.
     */
    public final int kind;

    public OpenTask(Object owner, CameraConfig camera, List callbacks, int kind) {
        this.owner = owner;
        this.camera = camera;
        this.callbacks = callbacks;
        this.kind = kind;
    }

    @Override
    public Object attachCompleter(final CallbackToFutureAdapter.Completer<Object> completer) {
        final CameraInfoInternal info = camera.info;
        CameraCaptureCallback callback = new CameraCaptureCallback() {
            @Override
            public void onCaptureCompleted(int captureConfigId, CameraCaptureResult result) {
                completer.set(null);
                info.removeSessionCaptureCallback(this);
            }
        };
        callbacks.add(callback);
        info.addSessionCaptureCallback(CameraXExecutors.directExecutor(), callback);
        return "waitForCaptureResult";
    }
}
