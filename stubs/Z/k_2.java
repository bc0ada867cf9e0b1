// Stands in for camera-view's package-private PreviewViewImplementation (e = onSurfaceRequested).
package Z;

public abstract class k_2 {
    /**
     * Always throws; in the real class this method is abstract and each implementation supplies
     * it.
     */
    public void e(preview.PreviewSurfaceRequest request, app.media.a0_2 onSurfaceNotInUse) {
        throw new UnsupportedOperationException("PreviewViewImplementation is not public");
    }
}
