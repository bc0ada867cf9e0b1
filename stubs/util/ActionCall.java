// Stands in for camera-view PreviewStreamStateObserver's FutureCallback (kind 20) that ends a stream
// state flow: the flow is cleared, and on failure the capture callbacks it added are removed.
package util;

import androidx.camera.core.impl.CameraCaptureCallback;
import androidx.camera.core.impl.utils.futures.FutureCallback;

import app.media.CameraConfig;

import camera.preview.PreviewStateObserver;

import java.util.List;

public final class ActionCall implements FutureCallback<Object> {
    public final Object owner;
    public final List callbacks;
    public final CameraConfig camera;
    public final int kind;

    public ActionCall(Object owner, List callbacks, CameraConfig camera, int kind) {
        this.owner = owner;
        this.callbacks = callbacks;
        this.camera = camera;
        this.kind = kind;
    }

    @Override
    public void onSuccess(Object result) {
        ((PreviewStateObserver) owner).future = null;
    }

    @Override
    public void onFailure(Throwable t) {
        ((PreviewStateObserver) owner).future = null;
        if (!callbacks.isEmpty()) {
            for (Object callback : callbacks) {
                camera.info.removeSessionCaptureCallback((CameraCaptureCallback) callback);
            }
            callbacks.clear();
        }
    }
}
