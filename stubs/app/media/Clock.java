// Stands in for CameraX androidx.camera.core.impl.Timebase (the clock a timestamp is taken on), which it holds.
package app.media;

import androidx.camera.core.impl.Timebase;

public final class Clock {
    public final Timebase timebase;

    public Clock(Timebase timebase) {
        this.timebase = timebase;
    }
}
