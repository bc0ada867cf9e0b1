/*
 * Groups the data kept per camera for timebase handling: the timestamp source, clock and quirk
 * fixed at construction, plus two mutable fields with no locking.
 */
package camera.video;

import app.media.Clock;

import timing.CameraTimestamp;

import androidx.camera.video.internal.compat.quirk.CameraUseInconsistentTimebaseQuirk;

/**
 * State holder for per-camera timebase tracking and normalization.
 */
public final class TimebaseState {
    public final CameraTimestamp source;
    public final Clock clock;
    public final CameraUseInconsistentTimebaseQuirk quirk;
    /**
     * Starts at -1 until a timestamp is assigned.
     */
    public long lastTimestamp = -1L;
    public Clock pendingClock;

    public TimebaseState(CameraTimestamp source,
                  Clock clock,
                  CameraUseInconsistentTimebaseQuirk quirk) {
        this.source = source;
        this.clock = clock;
        this.quirk = quirk;
    }
}
