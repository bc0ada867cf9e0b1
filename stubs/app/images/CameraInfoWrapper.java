// Stands in for CameraX's ForwardingImageProxy-based wrapper that gives an image a fixed size and range.
package app.images;

import android.util.Size;

import app.shared.DynamicRangeInfo;

public final class CameraInfoWrapper implements CameraInfoSource {
    public final CameraInfoSource source;
    public final Size size;
    public final DynamicRangeInfo range;

    public CameraInfoWrapper(CameraInfoSource source, Size size, DynamicRangeInfo range) {
        this.source = source;
        this.size = size;
        this.range = range;
    }

    @Override
    public int getWidth() {
        return size.getWidth();
    }

    @Override
    public int getHeight() {
        return size.getHeight();
    }

    @Override
    public CameraInfoSource.Range getDynamicRange() {
        return range;
    }
}
