// Stands in for a CameraX observable that notifies one observer of a state entry.
package util;

import java.util.Map;

public class ObserverDispatcher {
    public void dispatch(video.StateObserver observer, Map.Entry entry) {
        throw new UnsupportedOperationException("CameraX internals are not public");
    }
}
