// Stands in for camera2's Camera2CameraControlImpl.CameraCaptureCallbackSet with its private listener set and executor map.
package preview;

import android.util.ArrayMap;

import java.util.HashSet;

public class ListenerRegistry {
    public final Object listeners = new HashSet();
    public final Object executors = new ArrayMap();
}
