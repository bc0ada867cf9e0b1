// Stands in for camera-view's package-private PreviewStreamStateObserver.
package Z;

public class c_2 {
    /**
     * Ignores all three arguments, whereas the real observer keeps them to follow the stream
     * state.
     */
    public c_2(Object cameraInfo, Object streamState, k_2 implementation) {
    }
}
