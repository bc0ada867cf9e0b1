// Stands in for camera-view androidx.camera.view.PreviewView (a final class), which it holds; redraw()
// stands for its package-private redrawPreview(), reached through the public setScaleType with the
// current scale type.
package camera.preview;

import androidx.camera.core.ViewPort;
import androidx.camera.view.PreviewView;

public class RecorderListener {
    public final PreviewView view;

    public RecorderListener(PreviewView view) {
        this.view = view;
    }

    public void redraw() {
        view.setScaleType(view.getScaleType());
    }

    public ViewPort getViewPort() {
        return view.getViewPort();
    }
}
