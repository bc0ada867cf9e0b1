/*
 * Finalizes a recording after capture stops. It waits for the audio capture thread and, unless the
 * capture result is already a failure, trims the session duration to what the recorded files can
 * cover. Takes of 0.05 seconds or less are rejected. Whatever the outcome, the session is saved as
 * a draft and the outcome is posted to the main thread.
 */
package app.recording;

import kotlin.ranges.RangesKt;
import kotlin.Result.Failure;
import kotlin.jvm.internal.Intrinsics;

import app.callbacks.RecordingFinishedTask;
import app.media.DispatchHolder;
import app.session.SessionStore;

public final class RecordingFinalizer implements Runnable {
  public final RecordingWork session;
  public final Object result;
  public final boolean finished;

  public RecordingFinalizer(final RecordingWork session, final Object result, final boolean finished) {
    super();
    this.session = session;
    this.result = result;
    this.finished = finished;
  }

  @Override
  public final void run() {
    try {
      final RecordingWork session = this.session;
      final Object result = this.result;
      // Wait briefly for the capture thread to finish.
      final Thread captureThread = PracticeRecording.audioThread;
      if (captureThread != null) {
        captureThread.join(3000L);
      }
      Object outcome;
      try {
        if (result instanceof Failure) {
          throw ((Failure) result).exception;
        }
        final DispatchHolder store = PracticeRecording.store;
        Intrinsics.checkNotNull(store);
        final double screenDuration = SessionStore.readDuration(store.resolveWorkFile(session, "screen.mp4"));
        final DispatchHolder store2 = PracticeRecording.store;
        Intrinsics.checkNotNull(store2);
        // Seconds of audio after the 44-byte WAV header.
        final double microphoneDuration = (store2.resolveWorkFile(session, "microphone.wav").length() - 44) / 96000.0;
        // Microphone audio from before the session origin is skipped: with origin 2.0 and
        // microphoneOrigin 1.5, 0.5 s is dropped, and a negative gap counts as zero.
        final double leftPadding = RangesKt.coerceAtLeast(session.origin - session.microphoneOrigin, 0.0);
        double duration;
        if (Intrinsics.areEqual(session.mediaType, "audio")) {
          duration = Math.min(session.duration, microphoneDuration - leftPadding);
        } else {
          // Screen takes are limited by the shortest of the requested duration, the screen file
          // and the padded microphone audio; audio-only takes ignore the screen file.
          duration = Math.min(session.duration, Math.min(screenDuration, microphoneDuration - leftPadding));
        }
        session.duration = RangesKt.coerceAtLeast(duration, 0.0);
        if (!(session.duration > 0.05)) {
          throw new IllegalStateException("录制未完整完成，已保留可恢复的素材");
        }
        outcome = session;
      } catch (Throwable error) {
        outcome = new Failure(error);
      }
      // Set on failure too, so a failed take is also stored with state draft.
      session.state = "draft";
      final DispatchHolder store3 = PracticeRecording.store;
      Intrinsics.checkNotNull(store3);
      store3.writeWork(session);
      PracticeRecording.mainHandler.post(new RecordingFinishedTask(this.finished, outcome));
    } catch (Throwable undeclared) {
      // Errors outside the inner try, including the checked InterruptedException from join, are
      // rethrown unchanged.
      throw sneakyThrow(undeclared);
    }
  }

  // Rethrows a checked exception without declaring it.
  private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
    throw (T) thrown;
  }
}
