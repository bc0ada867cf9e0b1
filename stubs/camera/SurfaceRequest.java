// Stands in for CameraX's SurfaceRequest with its private release completer and resolution; hands on to the real request.
package camera;

import android.util.Size;

import androidx.concurrent.futures.CallbackToFutureAdapter;

public class SurfaceRequest {
    public final androidx.camera.core.SurfaceRequest request;
    public final Size resolution;
    public CallbackToFutureAdapter.Completer releaseCompleter;

    public SurfaceRequest(androidx.camera.core.SurfaceRequest request) {
        this.request = request;
        this.resolution = request.getResolution();
    }

    public boolean isServiced() {
        return request.isServiced();
    }

    public boolean willNotProvideSurface() {
        return request.willNotProvideSurface();
    }
}
