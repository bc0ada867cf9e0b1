// Stands in for CameraX androidx.camera.core.impl.Config (the same thing as app.media.T_2).
package app.camera;

import app.media.T_2;

public interface ValueHolder extends T_2 {
}
