// Stands in for androidx.camera.core.Preview.SurfaceProvider, taking the request stand-in.
package preview;

public interface SurfaceProvider {
    void onSurfaceRequested(PreviewSurfaceRequest request);
}
