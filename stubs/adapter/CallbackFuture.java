// Stands in for androidx.concurrent's CallbackToFutureAdapter.SafeFuture as CameraX returns it.
package adapter;

import com.google.common.util.concurrent.ListenableFuture;

public class CallbackFuture extends future.FutureResult {
    public CallbackFuture(ListenableFuture future) {
        super(future);
    }
}
