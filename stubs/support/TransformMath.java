// Stands in for CameraX androidx.camera.core.impl.utils.TransformUtils, to which it hands on.
package support;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.Size;

import androidx.camera.core.impl.utils.TransformUtils;

public final class TransformMath {
    private TransformMath() {
    }

    public static boolean is90or270(int rotationDegrees) {
        return TransformUtils.is90or270(rotationDegrees);
    }

    public static Matrix getRectToRect(RectF source, RectF target, int rotationDegrees, boolean mirroring) {
        return TransformUtils.getRectToRect(source, target, rotationDegrees, mirroring);
    }

    /** Compares the aspect ratios allowing for rounding; the third flag of the library call is false. */
    public static boolean isAspectRatioMatching(Size size1, boolean isAccurate1, Size size2) {
        return TransformUtils.isAspectRatioMatchingWithRoundingError(size1, isAccurate1, size2, false);
    }
}
