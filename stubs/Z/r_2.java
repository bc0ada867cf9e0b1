// Stands in for camera-view's package-private SurfaceViewImplementation.
package Z;

public class r_2 extends k_2 {
    /**
     * Ignores both arguments, whereas the real SurfaceViewImplementation keeps them.
     */
    public r_2(j_2 previewView, Object transformation) {
    }
}
