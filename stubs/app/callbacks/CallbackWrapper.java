// Stands in for CameraX's listener wrapper that an image reader wrapper registers in place of the caller's.
package app.callbacks;

import app.camera.CaptureCallback;

public final class CallbackWrapper implements CaptureCallback {
    public final Object owner;
    public final int kind;
    public final CaptureCallback callback;

    public CallbackWrapper(Object owner, int kind, CaptureCallback callback) {
        this.owner = owner;
        this.kind = kind;
        this.callback = callback;
    }
}
