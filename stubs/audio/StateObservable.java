// Stands in for CameraX's StateObservable (addObserver).
package audio;

import java.util.concurrent.Executor;

public class StateObservable {
    public void addObserver(Object observer, Executor executor) {
        // This stub always throws, while CameraX's StateObservable registers the observer.
        throw new UnsupportedOperationException("CameraX internals are not public");
    }
}
