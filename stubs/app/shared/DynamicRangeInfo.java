// Stands in for the dynamic range info CameraX attaches to a wrapped image (UNSURE which class).
package app.shared;

import app.images.CameraInfoSource;
import app.ranges.RangeCalculator;

public final class DynamicRangeInfo implements CameraInfoSource.Range {
    public final RangeCalculator calculator;

    public DynamicRangeInfo(RangeCalculator calculator) {
        this.calculator = calculator;
    }

    @Override
    public Object getSpec() {
        return calculator.spec;
    }
}
