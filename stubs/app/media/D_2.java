// Stands in for CameraX's CameraInternal: f = getCameraInfoInternal, l = getCameraControlInternal (d = getSensorRect),
// k = getCameraState (h = addObserver).
package app.media;

import android.graphics.Rect;

import java.util.concurrent.Executor;

public interface D_2 {
    Object f();

    Control l();

    StateObservable k();

    interface Control {
        Rect d();
    }

    interface StateObservable {
        void h(Executor executor, Object observer);
    }
}
