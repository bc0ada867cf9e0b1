// Stands in for camera-view androidx.camera.view.PreviewView.ScaleType (same constants, same order).
package camera.preview;

import androidx.camera.view.PreviewView;

public enum CropMode {
    FILL_START(PreviewView.ScaleType.FILL_START),
    FILL_CENTER(PreviewView.ScaleType.FILL_CENTER),
    FILL_END(PreviewView.ScaleType.FILL_END),
    FIT_START(PreviewView.ScaleType.FIT_START),
    FIT_CENTER(PreviewView.ScaleType.FIT_CENTER),
    FIT_END(PreviewView.ScaleType.FIT_END);

    public final PreviewView.ScaleType scaleType;

    CropMode(PreviewView.ScaleType scaleType) {
        this.scaleType = scaleType;
    }
}
