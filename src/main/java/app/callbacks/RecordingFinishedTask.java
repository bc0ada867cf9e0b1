/*
 * Runs once per stop after finalizing. It clears the capture's shared static state in
 * PracticeRecording before any reply goes out, so callers answered here already see the draft
 * phase with no recorder, thread or service held. The same outcome object goes to every waiting
 * stop caller, and its error message, if any, goes to the state notification.
 */
package app.callbacks;

import android.media.AudioRecord;

import androidx.core.app.ServiceCompat;

import app.bridge.BridgeEvent;
import app.bridge.HomeEventBus;
import app.recording.PracticeRecording;

import com.drarania.harmonicahome.recording.RecordingService;

import f2.Result;

import java.util.ArrayList;

import kotlin.jvm.functions.Function1;

/**
 * Last step of a stop, on the main thread, after RecordingFinalizer saved the draft: releases what
 * the capture still holds, stops the foreground service, leaves the draft phase, answers every
 * queued stop reply with the outcome (the work or a Failure) and tells the pages.
 */
public final class RecordingFinishedTask implements Runnable {
    public final boolean interrupted;
    public final Object outcome;

    public RecordingFinishedTask(boolean interrupted, Object outcome) {
        this.interrupted = interrupted;
        this.outcome = outcome;
    }

    @Override
    public void run() {
        // The recorder is taken and the static nulled before release, so the static never points
        // at a released recorder.
        AudioRecord recorder = PracticeRecording.audioRecord;
        PracticeRecording.audioRecord = null;
        if (recorder != null) {
            recorder.release();
        }
        PracticeRecording.audioThread = null;
        PracticeRecording.videoRecorder = null;
        // Cleared before the service stops, so its onDestroy sees no capture and stops nothing.
        RecordingService service = PracticeRecording.recordingService;
        PracticeRecording.recordingService = null;
        if (service != null) {
            ServiceCompat.stopForeground(service, ServiceCompat.STOP_FOREGROUND_REMOVE);
            service.stopSelf();
        }
        PracticeRecording.state = "draft";
        PracticeRecording.finalizing = false;
        PracticeRecording.INSTANCE.reset();
        // The replies are copied and the list cleared before any reply is invoked, so a reply that
        // queues another stop adds to a fresh list, and the loop never iterates a list that is
        // being changed.
        ArrayList<Function1> replies = new ArrayList<>(PracticeRecording.pendingReplies);
        PracticeRecording.pendingReplies.clear();
        for (Function1 reply : replies) {
            reply.invoke(new Result(outcome));
        }
        Throwable error = Result.exceptionOrNull(outcome);
        String message = null;
        if (error != null) {
            message = error.getMessage();
            // A Failure without a message still reports non-null text, so the pages can tell a
            // failure from success, which notifies with null.
            if (message == null) {
                message = "\u5f55\u5236\u5931\u8d25\uff0c\u539f\u59cb\u7d20\u6750\u5df2\u4fdd\u7559";
            }
        }
        PracticeRecording.notifyState(message);
        HomeEventBus.emit(BridgeEvent.RECORDING_WORKS_CHANGED, null);
    }
}
