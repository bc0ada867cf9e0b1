// Stands in for the FutureChain that CameraX Futures.transformAsync returns.
package futures;

import com.google.common.util.concurrent.ListenableFuture;

public class TransformedFuture extends ChainedFuture {
    public TransformedFuture(ListenableFuture<Object> delegate) {
        super(delegate);
    }
}
