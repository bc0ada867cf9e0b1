// Stands in for CameraX camera2 DynamicRangesCompat's base instance (no device profiles).
package app.dynamicrange;

import app.gesture.DispatchingWrapper;

public final class DynamicRanges {
    public static final DispatchingWrapper DEFAULT_RANGES = new DispatchingWrapper(16, (Object) null);

    private DynamicRanges() {
    }
}
