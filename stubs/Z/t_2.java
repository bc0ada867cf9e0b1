// Stands in for camera-view's package-private TextureViewImplementation (i = surface-released flag, k = next frame completer).
package Z;

import java.util.concurrent.atomic.AtomicReference;

public class t_2 extends k_2 {
    public boolean i;
    public AtomicReference k;

    /**
     * Ignores both arguments, whereas the real TextureViewImplementation keeps them.
     */
    public t_2(j_2 previewView, Object transformation) {
    }
}
