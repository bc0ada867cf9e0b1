// Stands in for the range holder CameraX builds for a wrapped image (UNSURE which class).
package app.ranges;

import app.camera.DefaultSpec;

public final class RangeCalculator {
    public final Object tag;
    public final DefaultSpec defaults;
    public final Object spec;

    public RangeCalculator(Object tag, DefaultSpec defaults, Object spec) {
        this.tag = tag;
        this.defaults = defaults;
        this.spec = spec;
    }
}
