// Stands in for CameraX's androidx.camera.core.impl.utils.futures.Futures; hands on to it.
package concurrent;

import androidx.camera.core.impl.utils.futures.FutureCallback;
import androidx.camera.core.impl.utils.futures.Futures;

import future.FutureResult;

import java.util.concurrent.Executor;

public final class FutureUtils {
    public static void addCallback(FutureResult result, final Object callback, Executor executor) {
        Futures.addCallback(result.future, new FutureCallback<Object>() {
            @Override
            public void onSuccess(Object value) {
                // A callback that is not a FutureCallback is silently dropped here, while CameraX
                // Futures.addCallback only takes a FutureCallback.
                if (callback instanceof FutureCallback) {
                    ((FutureCallback) callback).onSuccess(value);
                }
            }

            @Override
            public void onFailure(Throwable t) {
                if (callback instanceof FutureCallback) {
                    ((FutureCallback) callback).onFailure(t);
                }
            }
        }, executor);
    }

    public static FutureResult nonCancellable(FutureResult result) {
        return new FutureResult(Futures.nonCancellationPropagating(result.future));
    }
}
