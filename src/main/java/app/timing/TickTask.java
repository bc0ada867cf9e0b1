/*
 * Runs on the main handler and reposts itself, so one instance keeps ticking until a run finds
 * finalizing set, finds a state other than countdown or recording, or reaches the length limit.
 * Each of those runs ends the chain simply by not reposting.
 */
package app.timing;

import android.os.SystemClock;

import app.recording.PracticeRecording;
import app.recording.RecordingWork;
import app.recording.StopAction;

import java.util.Objects;

/**
 * Status tick of the practice recording (kind 1): while counting down or recording, the page gets
 * a fresh status (countdown, elapsed, position, level) every 250 ms, and a recording that reached
 * its planned length (PracticeRecording.offset, in seconds) is stopped (not interrupted, tag TIMEOUT).
 */
public final class TickTask implements Runnable {
    private static final long TICK_MS = 250L;

    public final int kind;

    public TickTask(int kind) {
        this.kind = kind;
    }

    @Override
    public void run() {
        String state = PracticeRecording.state;
        if (PracticeRecording.finalizing
                || !(Objects.equals(state, "countdown") || Objects.equals(state, "recording"))) {
            return;
        }
        // The stamp is set before the length check, so the tick that stops the recording still
        // records its time.
        PracticeRecording.lastTick = SystemClock.uptimeMillis();
        RecordingWork session = PracticeRecording.session;
        // Only a recording with a session and a positive offset can time out, so offset 0 means no
        // limit and a countdown never stops here. With origin 100.0 and offset 30, a tick at
        // nowSeconds() 130.0 stops it.
        if (Objects.equals(state, "recording") && session != null && PracticeRecording.offset > 0
                && PracticeRecording.nowSeconds() - session.origin >= PracticeRecording.offset) {
            PracticeRecording.INSTANCE.stop(false, StopAction.TIMEOUT);
            return;
        }
        // The status is sent and the next tick is posted only when no stop happened, so a stopped
        // recording is neither reported as running nor ticked again.
        PracticeRecording.notifyState(null);
        PracticeRecording.mainHandler.postDelayed(this, TICK_MS);
    }
}
