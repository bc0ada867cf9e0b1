// Stands in for CameraX androidx.camera.core.impl.Observable.Observer: onStateChanged = onNewData,
// so an implementation can be added to the camera's state observable.
package app.media;

import androidx.camera.core.impl.Observable;

public interface StateCallback extends Observable.Observer<Object> {
    void onStateChanged(Object state);

    @Override
    default void onNewData(Object value) {
        onStateChanged(CameraState.from(value));
    }
}
