// Stands in for CameraX androidx.camera.core.impl.CameraInfoInternal.
package app.media;

import androidx.camera.core.impl.CameraInfoInternal;

public interface B_2 extends CameraInfoInternal {
}
