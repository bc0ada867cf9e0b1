// Stands in for Guava's ListenableFuture as CameraX's shrunk code passes it around; holds the real future.
package future;

import com.google.common.util.concurrent.ListenableFuture;

public class FutureResult {
    public final ListenableFuture future;

    public FutureResult(ListenableFuture future) {
        this.future = future;
    }
}
