// Stands in for CameraX androidx.camera.video.internal.encoder.TimeProvider.
package timing;

import androidx.camera.video.internal.encoder.TimeProvider;

public interface CameraTimestamp extends TimeProvider {
}
