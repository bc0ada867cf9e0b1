// Stands in for androidx.camera.core.Preview.SurfaceProvider (onSurfaceRequested under the shrunk name b).
package y0;

public interface d {
    void b(y.X_2 request);
}
