// Stands in for camera-view's PreviewViewMeteringPointFactory-like holder of the sensor crop rect (b).
package Z;

import android.graphics.Rect;

public class l_2 {
    public Rect b;
}
