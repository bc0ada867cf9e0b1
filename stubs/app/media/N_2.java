// Stands in for CameraX androidx.camera.core.impl.CameraValidator.CameraIdListIncorrectException
// (field a = getAvailableCameraCount()).
package app.media;

import androidx.camera.core.impl.CameraValidator;

public class N_2 extends CameraValidator.CameraIdListIncorrectException {
    public final int a;

    public N_2(String message, int availableCameraCount, Throwable cause) {
        super(message, availableCameraCount, cause);
        this.a = availableCameraCount;
    }
}
