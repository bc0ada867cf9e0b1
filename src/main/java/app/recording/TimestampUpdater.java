/*
 * Runnable that sets the recorder's segmentThresholdSec, the time in seconds after which
 * FrameRenderer sends one sync-frame request to the encoder.
 */
package app.recording;

import kotlin.jvm.internal.Intrinsics;

public final class TimestampUpdater implements Runnable {
    public final double timestamp;
    public final SegmentedScreenRecorder owner;

    public TimestampUpdater(SegmentedScreenRecorder recorder, double d) {
        owner = recorder;
        timestamp = d;
    }

    @Override
    public final void run() {
        SegmentedScreenRecorder owner = this.owner;
        Intrinsics.checkNotNullParameter(owner, "this$0");
        owner.segmentThresholdSec = timestamp;
    }
}
