// Stands in for camera-view's package-private SurfaceViewImplementation.SurfaceRequestCallback.
package preview;

import android.util.Size;

public class SurfaceRequestCallback {
    public boolean needToInvalidate;
    public camera.SurfaceRequest surfaceRequest;
    public app.media.OpenTask onSurfaceNotInUse;
    public Size targetSize;
    public boolean surfaceProvided;
    public SurfaceViewPreview preview;

    /**
     * Both methods throw here, while camera-view's callback acts on the surface request.
     */
    public void cancelPreviousRequest() {
        throw new UnsupportedOperationException("camera-view internals are not public");
    }

    public boolean tryToComplete() {
        throw new UnsupportedOperationException("camera-view internals are not public");
    }
}
