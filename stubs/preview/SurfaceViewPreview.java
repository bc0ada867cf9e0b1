// Stands in for camera-view's package-private SurfaceViewImplementation.
package preview;

import android.view.SurfaceView;

public class SurfaceViewPreview {
    public SurfaceRequestCallback surfaceCallback;
    public SurfaceView surfaceView;
}
