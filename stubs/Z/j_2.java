// Stands in for camera-view's PreviewView with its package-private fields: U camera info, T viewport holder,
// N implementation, M implementation mode, P transformation, R stream state, S active observer, O the preview child.
package Z;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import java.util.concurrent.atomic.AtomicReference;

public class j_2 extends FrameLayout {
    public Object U;
    public l_2 T;
    public k_2 N;
    public g_2 M;
    public Object P;
    public Object R;
    public final AtomicReference S = new AtomicReference();
    public View O;

    public j_2(Context context) {
        super(context);
    }

    /** PreviewView.shouldUseTextureView. */
    public static boolean b(preview.PreviewSurfaceRequest request, g_2 mode) {
        // Always throws, whereas the real shouldUseTextureView returns a choice made from the
        // request and the mode.
        throw new UnsupportedOperationException("PreviewView internals are not public");
    }
}
