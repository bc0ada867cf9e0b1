// Stands in for CameraX's androidx.camera.core.impl.utils.futures.Futures; hands on to it.
package E;

import androidx.camera.core.impl.utils.futures.FutureCallback;
import androidx.camera.core.impl.utils.futures.Futures;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.Executor;

public final class j_2 {
    public static ListenableFuture e(Object value) {
        return Futures.immediateFuture(value);
    }

    public static ListenableFuture f(ListenableFuture future) {
        return Futures.nonCancellationPropagating(future);
    }

    public static void a(ListenableFuture future, final c_2 callback, Executor executor) {
        Futures.addCallback(future, new FutureCallback<Object>() {
            @Override
            public void onSuccess(Object result) {
                callback.a0(result);
            }

            @Override
            public void onFailure(Throwable t) {
                callback.T(t);
            }
        }, executor);
    }
}
