// Stands in for CameraX androidx.camera.core.impl.utils.CameraOrientationUtil, to which it hands on.
package geometry;

import androidx.camera.core.impl.utils.CameraOrientationUtil;

public final class Rotations {
    private Rotations() {
    }

    /** Surface.ROTATION_0/90/180/270 to 0/90/180/270 degrees. */
    public static int toDegrees(int surfaceRotation) {
        return CameraOrientationUtil.surfaceRotationToDegrees(surfaceRotation);
    }
}
