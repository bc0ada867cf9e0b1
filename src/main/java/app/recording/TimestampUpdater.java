package app.recording;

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
        o2.d.e(owner, "this$0");
        // FrameRenderer compares this value in seconds against frame timestamps to decide when to
        // request a sync frame.
        owner.segmentThresholdSec = timestamp;
    }
}
