// Stands in for CameraX's SurfaceRequest internals as PreviewView reads them: e = the camera, c = setTransformationInfoListener.
package preview;

import java.util.concurrent.Executor;

public class PreviewSurfaceRequest {
    public app.media.D_2 e;

    public void c(Executor executor, app.media.a0_2 listener) {
        // Throws here, while SurfaceRequest stores the listener and executor.
        throw new UnsupportedOperationException("SurfaceRequest internals are not public");
    }
}
