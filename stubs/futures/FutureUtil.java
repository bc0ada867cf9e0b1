// Stands in for CameraX androidx.camera.core.impl.utils.futures.Futures, to which it hands on.
package futures;

import androidx.camera.core.impl.utils.futures.AsyncFunction;
import androidx.camera.core.impl.utils.futures.FutureCallback;
import androidx.camera.core.impl.utils.futures.Futures;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.Executor;

public final class FutureUtil {
    private FutureUtil() {
    }

    /** Futures.transformAsync; the function is a CameraX AsyncFunction. */
    public static TransformedFuture transform(ListenableFuture input, final Object function, Executor executor) {
        // A function that is not an AsyncFunction throws ClassCastException here, before
        // Futures.transformAsync is reached.
        AsyncFunction<Object, Object> async = (AsyncFunction<Object, Object>) function;
        return new TransformedFuture(Futures.transformAsync((ListenableFuture<Object>) input, async, executor));
    }

    public static void addCallback(ListenableFuture future, FutureCallback callback, Executor executor) {
        Futures.addCallback(future, callback, executor);
    }
}
