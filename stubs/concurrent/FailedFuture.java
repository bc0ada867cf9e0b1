// Stands in for CameraX's ImmediateFuture.ImmediateFailedFuture; hands on to Futures.immediateFailedFuture.
package concurrent;

import androidx.camera.core.impl.utils.futures.Futures;

public class FailedFuture extends future.FutureResult {
    public FailedFuture(int kind, Throwable cause) {
        super(Futures.immediateFailedFuture(cause));
    }
}
