// Stands in for camera2's Camera2CameraControlImpl with its capture callback set.
package support;

public class CameraStateTracker {
    public preview.ListenerRegistry listenerRegistry;
}
