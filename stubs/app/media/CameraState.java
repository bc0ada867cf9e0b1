// Stands in for CameraX androidx.camera.core.impl.CameraInternal.State (same constants).
package app.media;

import androidx.camera.core.impl.CameraInternal;

public enum CameraState {
    PENDING_OPEN,
    OPENING,
    OPEN,
    CONFIGURED,
    CLOSING,
    CLOSED,
    RELEASING,
    RELEASED;

    /** The constant of the same name for a library state; any other value is returned as is. */
    public static Object from(Object state) {
        if (state instanceof CameraInternal.State) {
            return valueOf(((CameraInternal.State) state).name());
        }
        return state;
    }
}
