// Stands in for CameraX Threads.checkMainThread(), androidx.core Preconditions.checkState and
// CallbackToFutureAdapter.getFuture, to which it hands on.
package util;

import androidx.camera.core.impl.utils.Threads;
import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.core.util.Preconditions;

import com.google.common.util.concurrent.ListenableFuture;

public final class CameraUtil {
    private CameraUtil() {
    }

    /** Throws IllegalStateException off the main thread. */
    public static void checkMainThread() {
        Threads.checkMainThread();
    }

    /** Throws IllegalStateException with the message when the condition is false. */
    public static void checkState(String message, boolean condition) {
        Preconditions.checkState(condition, message);
    }

    public static ListenableFuture getFuture(CallbackToFutureAdapter.Resolver resolver) {
        return CallbackToFutureAdapter.getFuture(resolver);
    }
}
