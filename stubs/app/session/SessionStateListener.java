// Stands in for CameraX androidx.camera.core.impl.utils.futures.FutureCallback (onError = onFailure).
package app.session;

import androidx.camera.core.impl.utils.futures.FutureCallback;

public interface SessionStateListener extends FutureCallback<Object> {
    void onError(Throwable t);

    @Override
    default void onFailure(Throwable t) {
        onError(t);
    }
}
