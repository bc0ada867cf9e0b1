/*
 * Runnable posted by StartCallback. On the main thread it switches a work from countdown to
 * recording, sets its time origins, saves it and sends a state notification.
 */
package app.recording;

import app.media.FileStore;

import kotlin.jvm.internal.Intrinsics;

/**
 * 倒计时结束时把作品切换到录制状态并保存。
 */
public final class StartRecordingTask implements Runnable {
    public final RecordingWork current;
    public final double offsets;
    public final FileStore store;

    @Override
    public void run() {
        RecordingWork current = this.current;
        double offsets = this.offsets;
        FileStore store = this.store;
        // If a stop or finalize happened before this runs, the work is left untouched.
        if (!PracticeRecording.finalizing && Intrinsics.areEqual(PracticeRecording.state, "countdown")) {
            // The overall and video origins both take the offset passed in; the microphone origin
            // comes from the recorded audio start time.
            current.origin = offsets;
            current.videoOrigin = offsets;
            current.microphoneOrigin = PracticeRecording.audioStartTime;
            current.state = "recording";
            // The state changes before writeWork, so the saved work already reads recording.
            PracticeRecording.state = "recording";
            current.speaker = PracticeRecording.INSTANCE.buildStatus(null).optBoolean("speaker");
            store.writeWork(current);
            PracticeRecording.INSTANCE.notifyState(null);
        }
    }

    public StartRecordingTask(RecordingWork current, double offsets, FileStore store) {
        this.current = current;
        this.offsets = offsets;
        this.store = store;
    }
}
